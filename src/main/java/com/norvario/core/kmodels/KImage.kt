/*
 * Carries parsed image settings: the source url, fit mode, reported width and height, colors and
 * alpha for the image and its backdrop, and optional left and right buttons with their locations.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Sizes, alpha values and button locations are kept as raw strings, so any numeric use needs
 * parsing that can fail.
 */
data class KImage(
    @field:Json(name = "url") val url: String?,
    @field:Json(name = "fit") val fit: String?,
    @field:Json(name = "actualImageWidth") val actualWidth: String?,
    @field:Json(name = "actualImageHeight") val actualHeight: String?,
    @Color
    @field:Json(name = "bgColorHex") val backgroundHex: Int?,
    @field:Json(name = "iamgeAlpha") val alpha: String?,
    @field:Json(name = "backgroundAlpha") val backgroundAlpha: String?,
    @field:Json(name = "leftButton") val leftButton: String?,
    @field:Json(name = "rightButton") val rightButton: String?,
    @field:Json(name = "rightButtonLocation") val rightLocation: String?,
    @field:Json(name = "leftButtonLocation") val leftLocation: String?,
)
