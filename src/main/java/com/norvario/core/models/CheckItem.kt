/*
 * Titled checklist section whose items are plain strings; list may be null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CheckItem(
    @Json(name = "title") val title: String?,
    @Json(name = "items") val items: List<String>?
) : Serializable
