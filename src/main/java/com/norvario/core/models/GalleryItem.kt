package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GalleryItem(
    @Json(name = "image")
    val image: ItemImage?,
    @Json(name = "title")
    val title: String?,
    @Json(name = "categories")
    val categories: List<String>?
) : Serializable
