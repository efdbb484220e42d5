/*
 * Describes a slider read from manifest JSON. It holds nullable string settings plus nested
 * objects for a button strip, an overlay and a header-or-footer block. Numeric and boolean
 * settings such as delay and ratio arrive as strings.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * The overlay and headerFooter properties share the KSliderOverlay type but are read from
 * different keys, overlay and withHeaderOrFooter. asButton reuses KFeatureObject.
 */
data class KSlider(
        @Json(name = "asButton")
        val asButton: KFeatureObject?,
        @Json(name = "delay")
        val delay: String?,
        @Json(name = "separatorLineHex")
        val separatorLineHex: String?,
        @Json(name = "sliderLink")
        val link: String?,
        @Json(name = "sliderRatio")
        val ratio: String?,
        @Json(name = "sliderShowsSettings")
        val showsSettings: String?,
        @Json(name = "sliderShowSettingsHex")
        val settingsHex: String?,
        @Json(name = "sliderShowsSettingsTextAndIcon")
        val showsSettingsTextAndIcon: String?,
        @Json(name = "sliderShowsSettingsPosition")
        val settingsPosition: String?,
        @Json(name = "withButtons")
        val buttons: KSliderButtons?,
        @Json(name = "overlay")
        val overlay: KSliderOverlay?,
        @Json(name = "withHeaderOrFooter")
        val headerFooter: KSliderOverlay?
)
