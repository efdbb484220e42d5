package com.norvario.core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time. A missing "subtypes" key gives an empty list, but an
 * explicit null there fails parsing. The hex colour fields are Int read through ColorAdapter, so
 * they arrive as strings such as "#FFFFFF".
 */
@JsonClass(generateAdapter = true)
data class Feature(

    @Json(name = "title")
    val title: String?,

    @Json(name = "type")
    val type: String?,

    @Json(name = "subtypes")
    val subtypes: List<String> = emptyList(),

    @Json(name = "analyticsName")
    val analyticsId: String?,

    @Json(name = "image")
    val image: String?,

    @Json(name = "imageURL")
    val imageURL: String?,

    @Json(name = "url")
    val url: String?,

    @Json(name = "formDetailID")
    val formDetailID: String?,

    @Json(name = "formAutofillFieldID")
    val formAutofillFieldID: String?,

    @Json(name = "formAnalyticsID")
    val formAnalyticsID: String?,

    @Json(name = "backgroundHex") @Color
    val backgroundHex: Int?,

    @Json(name = "buttonHex") @Color
    val buttonHex: Int?,

    @Json(name = "textHex") @Color
    val textHex: Int?,

    @Json(name = "backgroundAlpha")
    val backgroundAlpha: String?,

    @Json(name = "pinID")
    val pin: String?,

    @Json(name = "rememberPin")
    val rememberPin: String?,

    @Json(name = "submenuID")
    val submenuID: String?,

    @Json(name = "androidPackage")
    val androidPackage: String?,

    @Json(name = "androidURL")
    val androidURL: String?,

    @Json(name = "fullImage")
    val fullImage: String?,

    @Json(name = "iconHex") @Color
    val iconHex: Int?,

    @Json(name = "adsFeed")
    val adFeed: String?,
)
