/*
 * Holds a Moshi-parsed bar layout with a top and a bottom text line, each with its own alignment,
 * font style and color, and left, center and right slots that each pair an icon string with a
 * nested KFeatureObject.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KFoobar(
    @field:Json(name = "numLines") val numLines: String?,
    @Color
    @field:Json(name = "backgroundColor") val backgroundHex: Int?,
    @field:Json(name = "alpha") val alpha: String?,
    @field:Json(name = "topLineText") val topText: String?,
    @field:Json(name = "topLineTextAlignment") val topAlignment: String?,
    @field:Json(name = "topLineFontStyle") val topStyle: String?,
    @Color
    @field:Json(name = "topLineTextColor") val topColor: Int?,
    @field:Json(name = "bottomLineText") val botText: String?,
    @field:Json(name = "bottomLineTextAlignment") val botAlignment: String?,
    @field:Json(name = "bottomLineFontStyle") val botStyle: String?,
    @Color
    @field:Json(name = "bottomLineTextColor") val botColor: Int?,
    @field:Json(name = "leftIcon") val leftIcon: String?,
    @field:Json(name = "leftItem") val leftItem: KFeatureObject?,
    @field:Json(name = "centerIcon") val centerIcon: String?,
    @field:Json(name = "centerItem") val centerItem: KFeatureObject?,
    @field:Json(name = "rightIcon") val rightIcon: String?,
    @field:Json(name = "rightItem") val rightItem: KFeatureObject?,
)
