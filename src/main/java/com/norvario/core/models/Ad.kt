/*
 * Pairs a required feature item with an optional ad image URL.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class Ad(
    @Json(name = "featureItem")
    val featureItem: FeatureObject,
    @Json(name = "adImageURL")
    val adImageURL: String?
)
