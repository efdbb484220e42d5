/*
 * Holds one manifest block as Moshi reads it. The block has a background hex color and alpha, plus
 * a top and a bottom text line, each with its own text, alignment, font style and color. It also
 * has left, center and right slots, each pairing an icon string with a nested KFeatureObject.
 * Every value stays a raw string or null, so the line count, colors and alpha must be parsed by
 * whatever reads it.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Moshi matches the JSON key strings, not the property names, so topLineTextAlignment fills
 * topAlignment and bottomLineFontStyle fills botStyle.
 */
data class KFoobar(@field:Json(name="numLines")           val numLines: String?,
                   @field:Json(name="backgroundColor")    val backgroundHex : String?,
                   @field:Json(name="alpha")              val alpha: String?,
                   @field:Json(name="topLineText")        val topText : String?,
                   @field:Json(name="topLineTextAlignment")       val topAlignment : String?,
                   @field:Json(name="topLineFontStyle")   val topStyle : String?,
                   @field:Json(name="topLineTextColor")   val topColor : String?,
                   @field:Json(name="bottomLineText")     val botText : String?,
                   @field:Json(name="bottomLineTextAlignment")    val botAlignment : String?,
                   @field:Json(name="bottomLineFontStyle")val botStyle : String?,
                   @field:Json(name="bottomLineTextColor")val botColor : String?,
                   @field:Json(name="leftIcon")           val leftIcon : String?,
                   @field:Json(name="leftItem")           val leftItem : KFeatureObject?,
                   @field:Json(name="centerIcon")         val centerIcon : String?,
                   @field:Json(name="centerItem")         val centerItem : KFeatureObject?,
                   @field:Json(name="rightIcon")          val rightIcon : String?,
                   @field:Json(name="rightItem")          val rightItem : KFeatureObject?)
