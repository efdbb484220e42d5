/*
 * Checklist root holding a nullable list of CheckItem sections.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ChecklistFeed(
    @Json(name = "sections") val sections: List<CheckItem>?
) : Serializable
