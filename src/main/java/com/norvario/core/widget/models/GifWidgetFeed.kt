/*
 * Serializable model holding a single nullable url string, mapped by Moshi.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GifWidgetFeed(
    @field:Json(name = "url") val url: String?,
) : Serializable
