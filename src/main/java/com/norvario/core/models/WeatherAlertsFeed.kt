package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * message is set (and data empty) when there are no alerts.
 */
data class WeatherAlertsFeed(
    @Json(name = "message") val message: String?,
    @Json(name = "data") val data: List<WeatherAlertsItem>
) : Serializable
