package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Where the booth tracker submits its entries.
 */
data class GoogleSheet(
    @Json(name = "url") val url: String?
) : Serializable
