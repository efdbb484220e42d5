/*
 * Describes an image entry from a manifest as Moshi parses it: its URL and fit mode, its actual
 * width and height, separate image and background alpha, and a left and a right button, each with
 * a location. All of these values arrive as nullable strings.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * The keys bgColorHex and imageAlpha fill backgroundHex and alpha, so the JSON key names and the
 * property names differ here.
 */
data class KImage(@field:Json(name="url")                    val url: String?,
                  @field:Json(name="fit")                    val fit : String?,
                  @field:Json(name="actualImageWidth")       val actualWidth : String?,
                  @field:Json(name="actualImageHeight")      val actualHeight : String?,
                  @field:Json(name="bgColorHex")             val backgroundHex : String?,
                  @field:Json(name="imageAlpha")             val alpha : String?,
                  @field:Json(name="backgroundAlpha")        val backgroundAlpha : String?,
                  @field:Json(name="leftButton")             val leftButton : String?,
                  @field:Json(name="rightButton")            val rightButton : String?,
                  @field:Json(name="rightButtonLocation")    val rightLocation : String?,
                  @field:Json(name="leftButtonLocation")     val leftLocation : String?
)
