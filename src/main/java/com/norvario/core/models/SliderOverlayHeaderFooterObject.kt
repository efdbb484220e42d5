/*
 * Holds the content and styling settings for an overlay on a slider, with Moshi mapping each JSON
 * key named in the annotations to its property. Every value is kept as a string, including numbers
 * such as the font sizes and percentages, so callers must parse them before use. Implementing
 * Serializable lets an instance be written with standard Java serialization.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Only sliderOverlayIcon, sliderRatioIn and useSeparatorLine have no default, so a Kotlin caller
 * must always pass those three, even as null. Every other argument may be left out and takes its
 * default, for example a title font size of "16" and a "bottom" position.
 */
data class SliderOverlayHeaderFooterObject(
    @Json(name = "separatorLineHex") val separatorLineHex: String = "#00000000",
    @Json(name = "separatorLineiOSHeight") val separatorLineiOSHeight: String = "2",
    @Json(name = "sliderLargeCenterImageURL") val sliderLargeCenterImageURL: String = "",
    @Json(name = "sliderLargeLeftImageURL") val sliderLargeLeftImageURL: String = "",
    @Json(name = "sliderLargeRightImageURL") val sliderLargeRightImageURL: String = "",
    @Json(name = "sliderLargeCenterPercentOfSliderHeight") val sliderLargeCenterPercentOfSliderHeight: String = "0",
    @Json(name = "sliderLargeLeftPercentOfSliderHeight") val sliderLargeLeftPercentOfSliderHeight: String = "0",
    @Json(name = "sliderLargeRightPercentOfSliderHeight") val sliderLargeRightPercentOfSliderHeight: String = "0",
    @Json(name = "sliderOverlayBackgroundAlpha") val sliderOverlayBackgroundAlpha: String = "1",
    @Json(name = "sliderOverlayBackgroundHex") val sliderOverlayBackgroundHex: String = "#FFFFFF",
    @Json(name = "sliderOverlayIcon") val sliderOverlayIcon: String?,
    @Json(name = "sliderOverlayPercentOfSlideriOS") val sliderOverlayPercentOfSlideriOS: String = "0.3",
    @Json(name = "sliderOverlayPosition") val sliderOverlayPosition: String = "bottom",
    @Json(name = "sliderOverlaySubtitle") val sliderOverlaySubtitle: String = "",
    @Json(name = "sliderOverlaySubtitleFontSize") val sliderOverlaySubtitleFontSize: String = "14",
    @Json(name = "sliderOverlaySubtitleTextHex") val sliderOverlaySubtitleTextHex: String = "#000000",
    @Json(name = "sliderOverlayTextAlignment") val sliderOverlayTextAlignment: String = "center",
    @Json(name = "sliderOverlayTitle") val sliderOverlayTitle: String = "",
    @Json(name = "sliderOverlayTitleFontSize") val sliderOverlayTitleFontSize: String = "16",
    @Json(name = "sliderOverlayTitleTextHex") val sliderOverlayTitleTextHex: String = "#000000",
    @Json(name = "sliderRatioIn") val sliderRatioIn: String?,
    @Json(name = "useSeparatorLine") val useSeparatorLine: String?
) : Serializable {
}
