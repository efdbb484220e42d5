/*
 * Holds one slider's settings read from JSON, with each property bound to its key through Moshi's
 * @Json. It is Serializable, which also requires the nested overlay and button objects to be
 * serializable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The delay and the text-and-icon flag are strings, with defaults "5.0" and "false". The last
 * property reads the JSON key wthHeaderOrFooter.
 */
data class SliderObject(
    @Json(name = "asButtonKey")
    val asButtonKey: String?,
    @Json(name = "overlay")
    val overlay: SliderOverlayHeaderFooterObject?,
    @Json(name = "sliderDelay")
    val sliderDelay: String = "5.0",
    @Json(name = "sliderLink")
    val sliderLink: String?,
    @Json(name = "sliderRatio")
    val sliderRatio: String?,
    @Json(name = "sliderShowsSettings")
    val sliderShowsSettings: Boolean = false,
    @Json(name = "sliderShowsSettingsHex")
    val sliderShowsSettingsHex: String?,
    @Json(name = "sliderShowsSettingsPosition")
    val sliderShowsSettingsPosition: String?,
    @Json(name = "sliderShowsSettingsTextAndIcon")
    val sliderShowsSettingsTextAndIcon: String = "false",
    @Json(name = "withButtons")
    val withButtons: SliderButtonsObject?,
    @Json(name = "wthHeaderOrFooter")
    val withHeaderOrFooter: SliderOverlayHeaderFooterObject?
) : Serializable
