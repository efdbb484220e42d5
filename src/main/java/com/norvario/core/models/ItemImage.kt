/*
 * Pairs small and large image strings from JSON; small defaults to empty.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ItemImage(
    @field:Json(name = "small") val small: String? = "",
    @field:Json(name = "large") val large: String?
) : Serializable
