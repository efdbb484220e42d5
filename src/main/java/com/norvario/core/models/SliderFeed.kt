package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The images of a home-screen slider feed.
 */
data class SliderFeed(
    @Json(name = "images") val images: List<ItemImage> = emptyList()
) : Serializable
