/*
 * Describes one feature tile read from JSON by Moshi: its text, images, link targets, form and PIN
 * identifiers, submenu reference, Android package details and colours. Every field is nullable, so
 * a payload may omit any key.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KFeatureObject(
    @field:Json(name = "title") val title: String?,
    @field:Json(name = "type") val type: String?,
    @field:Json(name = "subtype") val subtype: String?,
    @field:Json(name = "analyticsName") val analyticsId: String?,
    @field:Json(name = "image") val image: String?,
    @field:Json(name = "imageURL") val imageURL: String?,
    @field:Json(name = "url") val url: String?,
    @field:Json(name = "formDetailID") val formDetailID: String?,
    @field:Json(name = "formAutofillFieldID") val formAutofillFieldID: String?,
    @field:Json(name = "formAnalyticsID") val formAnalyticsID: String?,
    @field:Json(name = "backgroundHex") @Color val backgroundHex: Int?,
    @field:Json(name = "buttonHex") @Color val buttonHex: Int?,
    @field:Json(name = "textHex") @Color val textHex: Int?,
    @field:Json(name = "backgroundAlpha") val backgroundAlpha: String?,
    @field:Json(name = "pinID") val pin: String?,
    @field:Json(name = "rememberPin") val rememberPin: String?,
    @field:Json(name = "submenuID") val submenuID: String?,
    @field:Json(name = "androidPackage") val androidPackage: String?,
    @field:Json(name = "androidURL") val androidURL: String?,
    @field:Json(name = "fullImage") val fullImage: String?,
    @field:Json(name = "iconHex") @Color val iconHex: Int?
)
