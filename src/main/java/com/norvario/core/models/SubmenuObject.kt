package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Json Object used to serialize store data for submenus in JSON format
 *
 * Example:
 *
 * {
"header": null,
"headerText": null,
"menuType": "boxes",
"imageURL":
"submenu/e625876db14ce348bed713b8fef64d11_submenuOptionA.jpg",
"imageAlpha": "0.50",
"rowHeight": "100",
"separatorHex": "#1100ff",
"textHex": "#fffbff",
"fillHex": "#ffdd00",
"slider": "fullScreen",
"items": [
"GAME APP [appstore]",
"GAME APP [appstore]",
"GAME APP [appstore]",
"GAME APP [appstore]",
"GAME APP [appstore]",
"GAME APP [appstore]"
]
}
 */
data class SubmenuObject(
        @Json(name = "bgHex") val bgHex: String?,
        @Json(name = "buttonHex") val buttonHex: String = "#FFFFFF",
        @Json(name = "dropdown") val dropdown: SubmenuDropdown?,
        @Json(name = "fillHex") val fillHex: String?,
        @Json(name = "foobar") val foobar: FoobarObject?,
        @Json(name = "footerImageURL") val footerImageURL: String?,
        @Json(name = "header") val header: SubmenuHeader?,
        @Json(name = "headerImageURL") val headerImageURL: String?,
        @Json(name = "headerText") val headerText: String?,
        @Json(name = "imageAlpha") val imageAlpha: String?,
        @Json(name = "imageURL") val imageURL: String?,
        @Json(name = "items") val items: List<String>,
        @Json(name = "menuType") val menuType: String?,
        @Json(name = "rowHeight") val rowHeight: String?,
        @Json(name = "separatorHex") val separatorHex: String?,
        @Json(name = "slider") val slider: String?,
        @Json(name = "textHex") val textHex: String?,
        @Json(name = "title") val title: String?,
        @Json(name = "titleBgHex") val titleBgHex: String?,
        @Json(name = "titleTextHex") val titleTextHex: String?) : Serializable
