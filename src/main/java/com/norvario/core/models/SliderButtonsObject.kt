package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * A row of feature buttons over the slider. buttons holds feature keys; any buttonType other than
 * "normal" draws the buttons differently.
 */
data class SliderButtonsObject(
    @Json(name = "bgHex") val bgHex: String?,
    @Json(name = "bgAlpha") val bgAlpha: String?,
    @Json(name = "textHex") val textHex: String?,
    @Json(name = "buttonType") val buttonType: String = "normal",
    @Json(name = "buttons") val buttons: List<String> = emptyList()
) : Serializable
