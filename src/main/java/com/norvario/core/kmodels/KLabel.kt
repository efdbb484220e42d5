/*
 * Holds a parsed text label's content, font, alignment, line count, height, alpha and background
 * and text colors, with each value nullable.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KLabel(
    @field:Json(name = "numLines") val numLines: String?,
    @field:Json(name = "font") val font: String?,
    @field:Json(name = "alpha") val alpha: String?,
    @Color
    @field:Json(name = "backgroundHex") val backgroundHex: Int?,
    @Color
    @field:Json(name = "textHex") val textHex: Int?,
    @field:Json(name = "text") val text: String?,
    @field:Json(name = "alignment") val alignment: String?,
    @field:Json(name = "height") val height: String?,
)
