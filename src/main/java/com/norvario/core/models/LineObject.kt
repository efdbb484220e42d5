/*
 * Holds a line's height and hex colour, both optional strings, from JSON.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class LineObject(
    @field:Json(name = "height") val height: String?,
    @field:Json(name = "hex") val hex: String?
) : Serializable
