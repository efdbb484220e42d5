package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * This class is for holding the data received
 * from the object feed for KMenu Objects
 *
 */
internal data class KMenu (

    @Json(name="androidBGScaleType")
    val androidBGScaleType: String?,

    @Json(name="backgroundHex")
    @Color
    val backgroundHex: Int?,

    @Json(name="backgroundAlpha")
    val backgroundAlpha: String?,

    @Json(name="backgroundImageAlpha")
    val backgroundImageAlpha: String?,

    @Json(name="backgroundImageLink")
    val backgroundImageLink: String?,

    @Json(name="backgroundSlider")
    val backgroundSlider: KBackgroundSlider?,

    @Json(name="cellHex")
    @Color
    val cellHex: Int?,

    @Json(name="buttonHex")
    @Color
    val buttonHex: Int?,

    @Json(name="digestSecondaryEID")
    val digestEid: String?,

    @Json(name="feed")
    val feed: String?,

    @Json(name="showSearch")
    val showSearch: String?,

    @Json(name="items")
    val items: List<KFeatureObject>?,

    @Json(name="lineHex")
    @Color
    val lineHex: Int?,

    @Json(name="numberOfTileColumns")
    val numberOfTileColumns: String?,

    @Json(name="separatorHex")
    val separatorHex: Int?,

    @Json(name="shouldShowLines")
    val shouldShowLines: String?,

    @Json(name="showIndicator")
    val showIndicator: String?,

    @Json(name="textHex")
    val textHex: Int?,

    @Json(name="title")
    val title: String?,

    @Json(name="subType")
    val subtype: String?,

    @Json(name="type")
    val type: String?
)
