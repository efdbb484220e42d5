/*
 * Moshi JSON model for one menu: its background, cell, button, line, separator and text styling,
 * its list of feature items, and its type and subtype. Every property is nullable, and even counts
 * and flags such as numberOfTileColumns, showSearch and shouldShowLines arrive as strings, so
 * consumers must parse them and supply defaults themselves.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Two properties differ from their JSON keys: digestSecondaryEID maps to digestEid and subType
 * maps to subtype. The items list is a MutableList, so the parsed list can be changed in place.
 */
data class KMenu(
    @Json(name = "androidBGScaleType")
    val androidBGScaleType: String?,
    @Json(name = "backgroundHex")
    val backgroundHex: String?,
    @Json(name = "backgroundAlpha")
    val backgroundAlpha: String?,
    @Json(name = "backgroundImageAlpha")
    val backgroundImageAlpha: String?,
    @Json(name = "backgroundImageLink")
    val backgroundImageLink: String?,
    @Json(name = "backgroundSlider")
    val backgroundSlider: KBackgroundSlider?,
    @Json(name = "cellHex")
    val cellHex: String?,
    @Json(name = "buttonHex")
    val buttonHex: String?,
    @Json(name = "digestSecondaryEID")
    val digestEid: String?,
    @Json(name = "feed")
    val feed: String?,
    @Json(name = "showSearch")
    val showSearch: String?,
    @Json(name = "items")
    val items: MutableList<KFeatureObject>?,
    @Json(name = "lineHex")
    val lineHex: String?,
    @Json(name = "numberOfTileColumns")
    val numberOfTileColumns: String?,
    @Json(name = "separatorHex")
    val separatorHex: String?,
    @Json(name = "shouldShowLines")
    val shouldShowLines: String?,
    @Json(name = "showIndicator")
    val showIndicator: String?,
    @Json(name = "textHex")
    val textHex: String?,
    @Json(name = "title")
    val title: String?,
    @Json(name = "subType")
    val subtype: String?,
    @Json(name = "type")
    val type: String?
)
