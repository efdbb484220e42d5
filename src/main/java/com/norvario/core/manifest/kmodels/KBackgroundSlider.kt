/*
 * Moshi model for a slider's image list, with alpha and delay kept as text.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBackgroundSlider(
        @field:Json(name = "images") val images: List<String>?,
        @field:Json(name = "alpha") val alpha: String?,
        @field:Json(name = "delay") val delay: String?
)
