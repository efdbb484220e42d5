/*
 * Holds one menu's appearance and content settings as Moshi reads them from JSON, with each
 * property bound through @Json to a key of the same name. Colors, column counts, row height and
 * most flags are kept as strings rather than numbers or booleans, so any code that uses them must
 * parse them. The defaults are Kotlin constructor defaults, which are used whenever an argument is
 * omitted.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The string flags do not share one convention: showSearch defaults to "no", while
 * shouldCheckerboard and tileGap default to "false". isLarge is the only property typed as a real
 * Boolean.
 */
data class MenuObject(

    @Json(name = "backgroundHex")
    val backgroundHex: String = "#EEEEEE",

    @Json(name = "backgroundImageAlpha")
    val backgroundImageAlpha: String?,

    @Json(name = "backgroundImageLink")
    val backgroundImageLink: String?,

    @Json(name = "backgroundSlider")
    val backgroundSlider: MenuBackgroundSlider?,

    @Json(name = "buttonHex")
    val buttonHex: String = "#FFFFFF",

    @Json(name = "cellEvenHex")
    val cellEvenHex: String = "#EEEEEE",

    @Json(name = "cellHex")
    val cellHex: String?,

    @Json(name = "cellOddHex")
    val cellOddHex: String = "#EEEEEE",

    @Json(name = "columns")
    val columns: String = "3",

    @Json(name = "digestSecondaryEID")
    val digestSecondaryEID: String?,

    @Json(name = "feed")
    val feed: String?,

    @Json(name = "fillHex")
    val fillHex: String = "#121212",

    @Json(name = "formAnalyticsID")
    val formAnalyticsID: String?,

    @Json(name = "formAutofillFieldID")
    val formAutofillFieldID: String?,

    @Json(name = "formDetailID")
    val formDetailID: String?,

    @Json(name = "isLarge")
    val isLarge: Boolean = false,

    @Json(name = "items")
    val items: List<String>?,

    @Json(name = "menuColumnAmount")
    val menuColumnAmount: String?,

    @Json(name = "rowHeight")
    val rowHeight: String?,

    @Json(name = "separatorHex")
    val separatorHex: String?,

    @Json(name = "showSearch")
    val showSearch: String = "no",

    @Json(name = "shouldCheckerboard")
    val shouldCheckerboard: String = "false",

    @Json(name = "textHex")
    val textHex: String = "000000",

    @Json(name = "tileGap")
    val tileGap: String = "false",

    @Json(name = "title")
    val title: String?,

    @Json(name = "type")
    val type: String?

) : Serializable
