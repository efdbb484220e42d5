package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Images cycling behind a menu. delay is in seconds and alpha 0..1, both as strings.
 */
data class MenuBackgroundSlider(
    @Json(name = "images") val images: List<String>?,
    @Json(name = "alpha") val alpha: String = "1",
    @Json(name = "delay") val delay: String = "5"
) : Serializable
