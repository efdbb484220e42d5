package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Data class for submenus
 *
 * @property items              List of objects to be loaded into the menu
 * @property menuType           Type of the menu
 * @property backgroundHex      Background for submenu
 * @property imageURL           Background image
 * @property imageAlpha         Alpha for background image
 * @property separatorHex       Color for separator lines in menu items
 * @property rowHeight          Height of rows
 * @property foobar             KFoobar object for the menu
 * @property header             Header text
 * @property footer             Footer text
 * @property textHex            Color for text elements
 * @property title              Optional title string
 */
data class KSubmenu(
    @Json(name = "items")
    val items: List<KFeatureObject>?,

    @Json(name = "menuType")
    val menuType : String?,

    @Json(name = "bgHex")
    @Color val backgroundHex: Int?,
    @Json(name = "imageURL")
    val imageURL : String?,
    @Json(name = "imageAlpha")
    val imageAlpha : String?,
    @Json(name = "separatorHex")
    @Color val separatorHex : Int?,
    @Json(name = "rowHeight")
    val rowHeight : String?,
    @Json(name = "foobar")
    val foobar : KFoobar?,

    @Json(name = "headerText")
    val header : String?,
    @Json(name = "footerText")
    val footer : String?,
    @Json(name = "textHex")
    @Color val textHex : Int?,
    @Json(name = "title")
    val title: String?
)
