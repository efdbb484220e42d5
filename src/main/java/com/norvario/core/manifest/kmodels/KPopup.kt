/*
 * Holds popup content read from manifest JSON, mapping popup-prefixed keys to shorter property
 * names.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Unlike the other models here, every property is non-nullable.
 */
data class KPopup(
        @Json(name = "popupTitle")
        val title: String,
        @Json(name = "popupDesc")
        val description: String,
        @Json(name = "popupCall")
        val call: String,
        @Json(name = "popupEmail")
        val email: String,
        @Json(name = "popupWebsite")
        val website: String,
        @Json(name = "popupShowOnce")
        val showOnce: Boolean
)
