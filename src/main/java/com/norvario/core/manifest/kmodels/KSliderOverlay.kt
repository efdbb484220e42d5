/*
 * Holds the slider overlay settings read from manifest JSON through Moshi, where each @Json name
 * maps a manifest key onto a shorter Kotlin property name. Left, right and center images each pair
 * an image URL with a size given as a percent of the slider height.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Every property is a nullable String, so the percents, alpha, text sizes, hex colors, the
 * separator flag and the separator height all stay as text for callers to parse.
 */
data class KSliderOverlay(
    @Json(name = "sliderOverlayPercentOfSlideriOS") val percent: String?,
    @Json(name = "sliderLargeRightPercentOfSliderHeight") val rightPercent: String?,
    @Json(name = "sliderLargeLeftPercentOfSliderHeight") val leftPercent: String?,
    @Json(name = "sliderLargeLeftImageURL") val leftImageURL: String?,
    @Json(name = "sliderLargeRightImageURL") val rightImageURL: String?,
    @Json(name = "sliderOverlayBackgroundAlpha") val backgroundAlpha: String?,
    @Json(name = "sliderOverlayBackgroundHex") val backgroundHex: String?,
    @Json(name = "sliderOverlayIcon") val icon: String?,
    @Json(name = "sliderOverlayTitle") val title: String?,
    @Json(name = "sliderOverlaySubtitle") val subtitle: String?,
    @Json(name = "sliderOverlayTextAlignment") val textAlignment: String?,
    @Json(name = "sliderOverlayPosition") val position: String?,
    @Json(name = "sliderTitleTextSize") val titleTextSize: String?,
    @Json(name = "sliderSubtitleTextSize") val subtitleTextSize: String?,
    @Json(name = "sliderOverlayTitleTextHex") val titleHex: String?,
    @Json(name = "sliderOverlaySubtitleTextHex") val subtitleHex: String?,
    @Json(name = "useSeparatorLine") val useSeparator: String?,
    @Json(name = "separatorLineHex") val separatorHex: String?,
    @Json(name = "separatorLineiOSHeight") val separatorHeight: String?,
    @Json(name = "sliderLargeCenterPercentOfSliderHeight") val centerPercent: String?,
    @Json(name = "sliderLargeCenterImageURL") val centerImageURL: String?
)
