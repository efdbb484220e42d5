/*
 * Holds a place's name, state and country, each "N/A" when its JSON key is absent.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WeatherAlertPlace (
    @Json(name = "name")
    val name: String = "N/A",

    @Json(name = "state")
    val state: String = "N/A",

    @Json(name = "country")
    val country: String = "N/A"
) : Serializable
