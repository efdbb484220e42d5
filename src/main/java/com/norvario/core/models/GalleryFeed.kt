package com.norvario.core.models

import com.squareup.moshi.Json

data class GalleryFeed(
    @Json(name = "entries")
    val entries: List<GalleryItem> = emptyList()
)
