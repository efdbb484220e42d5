/*
 * Holds the popup settings read from JSON with Moshi: the list items, the call, email and website
 * values, the title, the description, a version, and whether the popup is shown once.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class PopupObject (
    @Json(name = "items") val items: List<String>?,
    @Json(name = "popupCall") val popupCall: String = "",
    @Json(name = "popupDesc") val popupDesc: String = "",
    @Json(name = "popupEmail") val popupEmail: String = "",
    @Json(name = "popupShowOnce") val popupShowOnce: Boolean = true,
    @Json(name = "popupTitle") val popupTitle: String = "",
    @Json(name = "popupWebsite") val popupWebsite: String = "",
    @Json(name = "version") val version: String?
) : Serializable
