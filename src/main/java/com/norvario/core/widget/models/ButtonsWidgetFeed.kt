/*
 * Serializable model with button and background hex colours and a feature list; the colour
 * defaults apply when those constructor arguments are omitted.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ButtonsWidgetFeed(
    @field:Json(name = "buttonHex") val buttonHex: String? = "#FFFFFF",
    @field:Json(name = "bgHex") val bgHex: String? = "#000000",
    @field:Json(name = "features") val features: List<String>?
) : Serializable
