/*
 * Holds slider configuration parsed by Moshi, nesting KSliderButtons for buttons and reusing
 * KSliderOverlay for both overlay and header/footer.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Every field is nullable; settingsHex is the only scalar typed Int, while other scalars such as
 * delay and ratio stay strings.
 */
data class KSlider(
    @Json(name = "asButton") val asButton: KFeatureObject?,
    @Json(name = "delay") val delay: String?,
    @Json(name = "separatorLineHex") val separatorLineHex: String?,
    @Json(name = "sliderLink") val link: String?,
    @Json(name = "sliderRatio") val ratio: String?,
    @Json(name = "sliderShowsSettings") val showsSettings: String?,
    @Json(name = "sliderShowSettingsHex") val settingsHex: Int?,
    @Json(name = "sliderShowsSettingsTextAndIcon") val showsSettingsTextAndIcon: String?,
    @Json(name = "sliderShowsSettingsPosition") val settingsPosition: String?,

    @Json(name = "withButtons") val buttons: KSliderButtons?,
    @Json(name = "overlay") val overlay: KSliderOverlay?,
    @Json(name = "withHeaderOrFooter") val headerFooter: KSliderOverlay?,
)
