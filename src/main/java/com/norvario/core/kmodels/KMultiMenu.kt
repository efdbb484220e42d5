package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * This class is for holding the data received
 * from the object feed for KMultiMenu Objects
 *
 */
internal data class KMultiMenu (
    @Json(name="controllerBackgroundHex")
    val controllerBackgroundHex: Int?,

    @Json(name="controllerTextHex")
    val controllerTextHex: Int?,

    @Json(name="controllerSelectorHex")
    val controllerSelectorHex: Int?,

    @Json(name="menus")
    val menus: List<KMenu>?
)
