package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Object for slider overlay
 *
 * @property percent            Overlay percent of the slider
 * @property rightPercent       Right image percent of the slider height
 * @property leftPercent        Left image percent of the slider height
 * @property leftImageURL       Left image
 * @property rightImageURL      Right image
 * @property backgroundAlpha    Transparency of the overlay
 * @property backgroundHex      Background color of the overlay
 * @property icon               Optional icon to display
 * @property title              Optional title for overlay
 * @property subtitle           Optional subtitle
 * @property textAlignment      Alignment of the overlay text
 * @property position           Position of the overlay
 * @property titleTextSize      Size of title text
 * @property subtitleTextSize   Size of subtitle text
 * @property titleHex           Color value for title
 * @property subtitleHex        Color value for subtitle
 * @property useSeparator       Whether a separator line is used
 * @property separatorHex       Color value of separator line
 * @property separatorHeight    Height of the separator line
 * @property centerPercent      Center image percent of the slider height
 * @property centerImageURL     URL of center image
 */
data class KSliderOverlay(
    @Json(name = "sliderOverlayPercentOfSlideriOS")
    val percent : String?,
    //Slider has two images
    @Json(name = "sliderLargeRightPercentOfSliderHeight")
    val rightPercent: String?,
    @Json(name = "sliderLargeLeftPercentOfSliderHeight")
    val leftPercent: String?,
    @Json(name = "sliderLargeLeftImageURL")
    val leftImageURL: String?,
    @Json(name = "sliderLargeRightImageURL")
    val rightImageURL: String?,

    @Json(name = "sliderOverlayBackgroundAlpha")
    val backgroundAlpha : String?,
    @Json(name = "sliderOverlayBackgroundHex")
    @Color val backgroundHex : Int?,
    @Json(name = "sliderOverlayIcon")
    val icon : String?,
    @Json(name = "sliderOverlayTitle")
    val title : String?,
    @Json(name = "sliderOverlaySubtitle")
    val subtitle : String?,
    @Json(name = "sliderOverlayTextAlignment")
    val textAlignment : String?,
    @Json(name = "sliderOverlayPosition")
    val position : String?,

    @Json(name = "sliderTitleTextSize")
    val titleTextSize : String?,
    @Json(name = "sliderSubtitleTextSize")
    val subtitleTextSize : String?,

    @Json(name = "sliderOverlayTitleTextHex")
    @Color val titleHex : Int?,
    @Json(name = "sliderOverlaySubtitleTextHex")
    @Color val subtitleHex: Int?,

    @Json(name = "useSeparatorLine")
    val useSeparator : String?,
    @Json(name = "separatorLineHex")
    @Color val separatorHex : Int?,
    @Json(name = "separatorLineiOSHeight")
    val separatorHeight : String?,

    //Slider has a center image
    @Json(name = "sliderLargeCenterPercentOfSliderHeight")
    val centerPercent : String?,
    @Json(name = "sliderLargeCenterImageURL")
    val centerImageURL : String?,
)
