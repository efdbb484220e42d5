/*
 * Describes a text label decoded by Moshi: required text plus optional alignment, font, colours,
 * alpha, height and line count.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Every styling field is nullable; only text is required.
 */
data class LabelObject(
    @field:Json(name = "alignment") val alignment: String?,
    @field:Json(name = "alpha") val alpha: String?,
    @field:Json(name = "backgroundHex") val backgroundHex: String?,
    @field:Json(name = "font") val font: String?,
    @field:Json(name = "height") val height: String?,
    @field:Json(name = "numLines") val numLines: String?,
    @field:Json(name = "text") val text: String,
    @field:Json(name = "textHex") val textHex: String?
) : Serializable
