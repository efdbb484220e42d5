/*
 * Holds one conference booth entry read from JSON by Moshi, plus a local visited flag and
 * timestamp. It is Serializable so it can be passed through Java serialization.
 */
package com.norvario.core.features.conference_booth_tracker

import com.squareup.moshi.Json
import java.io.Serializable

data class BoothFeed(
    @Json(name = "title") val title: String? = "Load Error",
    @Json(name = "description") val description: String?,
    @Json(name = "imageURL") val imageURL: String?,
    @Json(name = "barcode") val barcode: String?,
    var visited: Boolean = false,
    var timestamp: String = ""
) : Serializable
