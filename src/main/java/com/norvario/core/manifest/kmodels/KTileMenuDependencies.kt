/*
 * Moshi reads a tile menu's display settings into this model, keeping every value, including the
 * column count and flag-like fields, as a raw string.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Because numberOfColumns, shouldShowLines, beSmall and beFull are String?, callers must parse
 * them and cope with null or non-numeric text themselves.
 */
data class KTileMenuDependencies(
                                @Json(name = "cellHex")
                                val cellHex: String?,
                                @Json(name = "lineHex")
                                val lineHex: String?,
                                @Json(name = "numberOfColumns")
                                val numberOfColumns: String?,
                                @Json(name = "shouldShowLines")
                                val shouldShowLines: String?,
                                @Json(name = "beSmall")
                                val beSmall: String?,
                                @Json(name = "beFull")
                                val beFull: String?)
