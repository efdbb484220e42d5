package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * This class is for holding the data received
 * from the object feed for KLine Objects
 *
 */
internal data class KLine (
    @Json(name="hex")
    @Color
    val Hex: Int?,

    @Json(name="height")
    val height: String?
)
