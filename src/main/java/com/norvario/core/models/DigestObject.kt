/*
 * Moshi JSON model for a digest cell's alpha, colors, type, separator and secondary ID.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Kotlin callers that omit digestCellAlpha get "1"; every other argument must be passed, though
 * each may be null.
 */
data class DigestObject(
        @Json(name = "digestCellAlpha") val digestCellAlpha: String = "1",
        @Json(name = "digestCellHex") val digestCellHex: String?,
        @Json(name = "digestCellTextHex") val digestCellTextHex: String?,
        @Json(name = "digestCellType") val digestCellType: String?,
        @Json(name = "digestSecondaryEID") val digestSecondaryEID: String?,
        @Json(name = "digestSeparatorHex") val digestSeparatorHex: String?
) : Serializable
