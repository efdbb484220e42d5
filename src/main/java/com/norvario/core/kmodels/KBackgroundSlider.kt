/*
 * Moshi model for a background slider. Images, alpha and delay are nullable, and alpha and delay
 * stay as strings.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBackgroundSlider(
    @Json(name = "images")           val images: kotlin.collections.List<String>?,
    @Json(name = "alpha")            val alpha: String?,
    @Json(name = "delay")            val delay: String?
        )
