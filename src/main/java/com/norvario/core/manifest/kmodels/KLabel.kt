/*
 * Carries one text label from a manifest as Moshi parses it: its text, font, line count,
 * alignment, height, alpha, and text and background hex colors, each kept as an unparsed nullable
 * string.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Every JSON key here matches its property name.
 */
data class KLabel(@field:Json(name="numLines")                val numLines: String?,
                  @field:Json(name="font")                    val font: String?,
                  @field:Json(name="alpha")                   val alpha: String?,
                  @field:Json(name="backgroundHex")           val backgroundHex: String?,
                  @field:Json(name="textHex")                 val textHex: String?,
                  @field:Json(name="text")                    val text: String?,
                  @field:Json(name="alignment")               val alignment: String?,
                  @field:Json(name="height")                  val height: String?
)
