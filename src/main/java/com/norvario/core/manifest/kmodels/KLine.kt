/*
 * Moshi JSON model holding a line's hex colour and height, both as nullable strings.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLine(
    @Json(name = "hex")
    val Hex: String?,

    @Json(name = "height")
    val height: String?
)
