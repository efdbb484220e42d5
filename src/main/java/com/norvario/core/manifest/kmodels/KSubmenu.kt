/*
 * Holds a submenu read from manifest JSON through Moshi: its KFeatureObject items, a KFoobar value
 * and styling values.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * The bgHex, headerText and footerText keys map to renamed properties, and rowHeight and
 * imageAlpha arrive as nullable strings, not numbers.
 */
data class KSubmenu(
    @Json(name = "items") val items: List<KFeatureObject>?,
    @Json(name = "menuType") val menuType: String?,
    @Json(name = "bgHex") val backgroundHex: String?,
    @Json(name = "imageURL") val imageURL: String?,
    @Json(name = "imageAlpha") val imageAlpha: String?,
    @Json(name = "separatorHex") val separatorHex: String?,
    @Json(name = "rowHeight") val rowHeight: String?,
    @Json(name = "foobar") val foobar: KFoobar?,
    @Json(name = "headerText") val header: String?,
    @Json(name = "footerText") val footer: String?,
    @Json(name = "textHex") val textHex: String?,
    @Json(name = "title") val title: String?
)
