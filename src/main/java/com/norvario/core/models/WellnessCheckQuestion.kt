/*
 * One wellness check question with its text, extra content, a multi flag and its choices.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WellnessCheckQuestion (
    @Json(name = "question")
    val question: String?,
    @Json(name = "content")
    val content: String?,
    @Json(name = "multi")
    val multi: Boolean?,
    @Json(name = "choices")
    val choices: List<WellnessCheckChoice>?,
    ) : Serializable
