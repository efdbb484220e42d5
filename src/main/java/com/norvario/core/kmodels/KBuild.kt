package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Either section may be absent and then reads as null.
 */
data class KBuild(
    // Force "zero" and "one" keys to be parsed
    @Json(name = "zero")   val section0: List<KFeatureObject>?,
    @Json(name = "one")   val section1: List<KFeatureObject>?
)
