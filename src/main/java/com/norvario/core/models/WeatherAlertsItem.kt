/*
 * Maps one alert's JSON through Moshi names: details and timestamps are non-null properties, while
 * place is nullable and may be absent.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WeatherAlertsItem(
    @Json(name = "details") val details: WeatherAlertDetails,
    @Json(name = "timestamps") val timestamps: WeatherAlertTimestamps,
    @Json(name = "place") val place: WeatherAlertPlace?
) : Serializable

/**
 * When the alert begins and expires, as ISO-8601 date-times.
 */
data class WeatherAlertTimestamps(
    @Json(name = "beginsISO") val beginsISO: String,
    @Json(name = "expiresISO") val expiresISO: String
) : Serializable
