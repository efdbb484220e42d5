package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Only message may be null; data is required.
 */
data class WeatherDailyFeed(
    @Json(name = "message") val message: String?,
    @Json(name = "data") val data: List<WeatherDailyItem>
) : Serializable
