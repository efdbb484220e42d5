/*
 * Holds tile-menu layout and color settings parsed from JSON by Moshi, keeping every value, even
 * the column count and flags, as a string.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Absent keys give numberOfColumns "3" and shouldShowLines "no".
 */
data class TileMenuObject(
    @Json(name = "beFull")
    val beFull: String?,
    @Json(name = "beSmall")
    val beSmall: String?,
    @Json(name = "cellEvenHex")
    val cellEvenHex: String?,
    @Json(name = "cellHex")
    val cellHex: String?,
    @Json(name = "cellOddHex")
    val cellOddHex: String?,
    @Json(name = "lineHex")
    val lineHex: String?,
    @Json(name = "numberOfColumns")
    val numberOfColumns: String = "3",
    @Json(name = "shouldCheckerboard")
    val shouldCheckerboard: String?,
    @Json(name = "shouldShowLines")
    val shouldShowLines: String = "no"
): Serializable
