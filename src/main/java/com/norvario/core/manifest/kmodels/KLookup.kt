/*
 * Moshi JSON model whose "android" key holds a two-level map from string keys to strings.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLookup(
    @Json(name = "android")
    val android: Map<String, Map<String, String>>
)
