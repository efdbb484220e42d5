package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Search bar configuration read by Moshi from four keys.
 */
data class ConsolidatedSearch(
    @Json(name = "analyticsID") val analyticsID: String?,
    @Json(name = "backgroundHex") val backgroundHex: String = "#FFFFFF",
    @Json(name = "placeholderText") val placeholderText: String = "Search",
    @Json(name = "url") val url: String?
) : Serializable
