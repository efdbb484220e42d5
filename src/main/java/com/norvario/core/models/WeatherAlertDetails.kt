/*
 * Describes one weather alert parsed from JSON, with short and full body text beside type,
 * location, color and category.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Absent text keys default to "N/A", while emergency and priority stay null instead.
 */
data class WeatherAlertDetails(
    @Json(name = "type")
    val type: String = "N/A",
    @Json(name = "name")
    val name: String = "N/A",
    @Json(name = "loc")
    val loc: String = "N/A",
    @Json(name = "emergency")
    val emergency: Boolean?,
    @Json(name = "priority")
    val priority: Int?,
    @Json(name = "color")
    val color: String = "N/A",
    @Json(name = "cat")
    val cat: String = "N/A",
    @Json(name = "body")
    val body: String = "N/A",
    @Json(name = "bodyFull")
    val bodyFull: String = "N/A"
): Serializable
