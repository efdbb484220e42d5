package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The manifest's top bar: up to two lines of text and three icons (URL, "settings" or "weather").
 * numLines defaults to "1" because the builder switches on it, and backgroundColor to white because
 * the toolbar's settings and weather badges parse it on a FoobarObject that sets no colour.
 */
data class FoobarObject(
    @Json(name = "numLines") var numLines: String? = "1",
    @Json(name = "backgroundColor") var backgroundColor: String? = "#FFFFFF",
    @Json(name = "alpha") var alpha: String? = null,
    @Json(name = "topLineText") var topLineText: String? = null,
    @Json(name = "topLineTextAlignment") var topLineTextAlignment: String? = null,
    @Json(name = "topLineFontStyle") var topLineFont: String? = null,
    @Json(name = "topLineTextColor") var topLineTextColor: String? = null,
    @Json(name = "bottomLineText") var bottomLineText: String? = null,
    @Json(name = "bottomLineTextAlignment") var bottomLineTextAlignment: String? = null,
    @Json(name = "bottomLineFontStyle") var bottomLineFont: String? = null,
    @Json(name = "bottomLineTextColor") var bottomLineTextColor: String? = null,
    @Json(name = "leftIcon") var leftIcon: String? = null,
    @Json(name = "centerIcon") var centerIcon: String? = null,
    @Json(name = "rightIcon") var rightIcon: String? = null
) : Serializable
