/*
 * Holds one forecast day decoded from JSON by Moshi, with each property mapped to the key of the
 * same name and temperatures given in both Celsius and Fahrenheit; Serializable lets a whole day
 * be passed as one serialized value.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WeatherDailyItem(
    @Json(name = "timestamp") val timestamp: Int?,
    @Json(name = "validTime") val validTime: String = "N/A",
    @Json(name = "dateTimeISO") val dateTimeISO: String = "N/A",
    @Json(name = "title") val title: String = "N/A",
    @Json(name = "description") val description: String = "N/A",
    @Json(name = "icon") val icon: String?,
    @Json(name = "maxTempC") val maxTempC: Int?,
    @Json(name = "maxTempF") val maxTempF: Int?,
    @Json(name = "minTempC") val minTempC: Int?,
    @Json(name = "minTempF") val minTempF: Int?,
    @Json(name = "avgTempC") val avgTempC: Int?,
    @Json(name = "avgTempF") val avgTempF: Int?,
    @Json(name = "probOfPrecip") val probOfPrecip: Int?,
    @Json(name = "sunrise") val sunrise: Int?,
    @Json(name = "sunset") val sunset: Int?,
) : Serializable
