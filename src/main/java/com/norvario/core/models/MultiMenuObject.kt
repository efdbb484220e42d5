/*
 * Groups several MenuObject entries under shared controller colors, which are also read from JSON
 * by Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * menus may be null, so callers must check it before they iterate.
 */
data class MultiMenuObject(

    @Json(name = "controllerBackgroundHex")
    val controllerBackgroundHex: String?,

    @Json(name = "controllerSelectorHex")
    val controllerSelectorHex: String = "#e3e3e3",

    @Json(name = "controllerTextHex")
    val controllerTextHex: String = "#FFFFFF",

    @Json(name = "menus")
    val menus: List<MenuObject>?

) : Serializable
