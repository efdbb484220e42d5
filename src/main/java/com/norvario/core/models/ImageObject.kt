/*
 * Maps one image's JSON settings, namely url, sizes, alpha, background colour and two optional
 * buttons, onto a Moshi-annotated Kotlin value type.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Numbers are kept as strings; omitted in a Kotlin call, backgroundAlpha defaults to "255",
 * displayType to "fit" and both button locations to "center".
 */
data class ImageObject(
    @field:Json(name = "actualImageHeight") val actualImageHeight: String?,
    @field:Json(name = "actualImageWidth") val actualImageWidth: String?,
    @field:Json(name = "backgroundAlpha") val backgroundAlpha: String = "255",
    @field:Json(name = "bgColorHex") val bgColorHex: String?,
    @field:Json(name = "displayHeight") val displayHeight: String?,
    @field:Json(name = "displayType") val displayType: String = "fit",
    @field:Json(name = "imageAlpha") val imageAlpha: String?,
    @field:Json(name = "leftButton") val leftButton: String?,
    @field:Json(name = "leftButtonLocation") val leftButtonLocation: String = "center",
    @field:Json(name = "rightButton") val rightButton: String?,
    @field:Json(name = "rightButtonLocation") val rightButtonLocation: String = "center",
    @field:Json(name = "url") val url: String
) : Serializable
