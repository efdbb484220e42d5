package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * This class is for holding the data received
 * from the app config feed for KLookup
 *
 */
internal data class KLookup (
    @Json(name="android")
    val android: Map<String, Map<String, String>>
)
