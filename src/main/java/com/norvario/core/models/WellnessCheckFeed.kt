/*
 * Top-level wellness check payload pairing a numeric sum with display content and questions.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * healthProviderSum falls back to 0.00 when the key is missing.
 */
data class WellnessCheckFeed(
    @Json(name = "healthProviderSum")
    val healthProviderSum: Double = 0.00,
    @Json(name = "content")
    val content: WellnessCheckContent?,
    @Json(name = "questions")
    val questions:List<WellnessCheckQuestion>?
) : Serializable
