/*
 * Title text and styling for a widget overlay, with size and hex colour strings.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Missing keys fall back to size 18.00, white text and a fully transparent background.
 */
data class WidgetOverlay(
    @Json(name = "title")
    val title: String?,
    @Json(name = "titleSize")
    val titleSize: Double? = 18.00,
    @Json(name = "titleHex")
    val titleHex: String? = "#FFFFFF",
    @Json(name = "titleBGHex")
    val titleBGHex: String? = "#00FFFFFF",
    ) : Serializable
