/*
 * Image reference pair, large and small, each nullable and mapped by Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CalenderImage(
    @Json(name = "large") val large: String?,
    @Json(name = "small") val small: String?
) : Serializable
