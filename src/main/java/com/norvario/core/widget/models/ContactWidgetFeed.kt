/*
 * Serializable model with a layout, an image alpha defaulting to 0.5, hex colours for background,
 * font, icon background and icon, and a url; defaults apply only to omitted arguments.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ContactWidgetFeed(
    @field:Json(name = "layout") val layout: String?,
    @field:Json(name = "imageAlpha") val imageAlpha: Double? = 0.5,
    @field:Json(name = "bgHex") val bgHex: String? = "#000000",
    @field:Json(name = "fontHex") val fontHex: String? = "#ffffff",
    @field:Json(name = "iconBGHex") val iconBGHex: String? = "#000000",
    @field:Json(name = "iconHex") val iconHex: String? = "#ffffff",
    @field:Json(name = "url") val url: String?,
) : Serializable
