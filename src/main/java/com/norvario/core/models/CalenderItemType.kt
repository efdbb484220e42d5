/*
 * Calendar item classification with a category and a title, both optional in JSON.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CalenderItemType(
    @Json(name = "category") val category: String?,
    @Json(name = "title") val title: String?
) : Serializable
