package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Json Object used to serialize store data for tab bar items in JSON format
 */
data class TabBarObject(
    @Json(name = "backgroundHex") val backgroundHex: String = "#FFFFFF",
    @Json(name = "selectedButtonHex") val selectedButtonHex: String = "#000000",
    @Json(name = "tabs") val tabs: List<String>,
    @Json(name = "unselectedButtonHex") val unselectedButtonHex: String = "#656565"
) : Serializable
