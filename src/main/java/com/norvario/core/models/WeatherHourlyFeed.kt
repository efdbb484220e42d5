/*
 * Wraps an hourly forecast response: an optional message plus the list of hourly items.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WeatherHourlyFeed(
   @Json(name = "message") val message: String?,
   @Json(name = "data") val data: List<WeatherHourlyItem>
) : Serializable
