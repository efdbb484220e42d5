/*
 * Widget settings: ratio, delay, an indicator flag and the list of views.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * showIndicators stays true when the JSON omits it.
 */
data class Widget(
    @Json(name = "ratio")
    val ratio: Double?,
    @Json(name = "delay")
    val delay: Double?,
    @Json(name = "showIndicators")
    val showIndicators: Boolean = true,
    @Json(name = "views")
    val views: List<WidgetView>?) : Serializable
