/*
 * Moshi maps a tab bar's JSON object onto this model: three hex strings, ordered tab names, and
 * features keyed by string.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Every property is nullable, so any key missing from the JSON becomes null instead of failing the
 * parse.
 */
data class KTabBar(@Json(name = "selectedButtonHex") val selectedButtonHex: String?,
                   @Json(name = "unselectedButtonHex") val unselectedButtonHex: String?,
                   @Json(name = "backgroundHex") val backgroundHex: String?,
                   @Json(name = "tabs") val tabs: List<String>?,
                   @Json(name = "features") val features: Map<String, KFeatureObject>?)
