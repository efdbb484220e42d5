package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The Narcan guide's look and extra buttons. headerImageRatio is height over width, as a string;
 * formID is the manifest feature of the report-location form.
 */
data class NarcanFeed(
    @Json(name = "backgroundHex") val backgroundHex: String,
    @Json(name = "textHex") val textHex: String,
    @Json(name = "headerImageURL") val headerImageURL: String?,
    @Json(name = "headerImageRatio") val headerImageRatio: String,
    @Json(name = "buttons") val buttons: List<NarcanButton>?,
    @Json(name = "buttonTextHex") val buttonTextHex: String,
    @Json(name = "buttonBackgroundHex") val buttonBackgroundHex: String,
    @Json(name = "formID") val formID: String? = null
) : Serializable
