/*
 * Holds popup content parsed from JSON by Moshi; @Json maps each popup-prefixed key onto a
 * shorter, non-null property.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KPopup(
    @Json(name = "popupTitle") val title: String,
    @Json(name = "popupDesc") val description: String,
    @Json(name = "popupCall") val call: String,
    @Json(name = "popupEmail") val email: String,
    @Json(name = "popupWebsite") val website: String,
    @Json(name = "popupShowOnce") val showOnce: Boolean
)
