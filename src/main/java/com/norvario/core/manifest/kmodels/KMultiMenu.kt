/*
 * Moshi JSON model grouping several KMenu objects with the controller's background, text and
 * selector colours.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * All fields are nullable, including menus, so an absent key gives null rather than an empty list.
 */
data class KMultiMenu(
    @Json(name = "controllerBackgroundHex")
    val controllerBackgroundHex: String?,
    @Json(name = "controllerTextHex")
    val controllerTextHex: String?,
    @Json(name = "controllerSelectorHex")
    val controllerSelectorHex: String?,
    @Json(name = "menus")
    val menus: List<KMenu>?
)
