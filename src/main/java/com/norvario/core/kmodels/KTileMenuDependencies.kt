/*
 * Moshi-mapped tile-menu settings: the two hex fields are nullable Ints, while the column count
 * and other options stay nullable strings that callers must parse.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KTileMenuDependencies(
    @Json(name = "cellHex") val cellHex: Int?,
    @Json(name = "lineHex") val lineHex: Int?,
    @Json(name = "numberOfColumns") val numberOfColumns: String?,
    @Json(name = "shouldShowLines") val shouldShowLines: String?,
    @Json(name = "beSmall") val beSmall: String?,
    @Json(name = "beFull") val beFull: String?
)
