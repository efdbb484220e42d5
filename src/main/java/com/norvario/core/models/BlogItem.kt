/*
 * Moshi model of one blog entry; each field reads the JSON key in its annotation, with nested
 * types for the ID, date, images, extras and translations.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * visibility has no JSON key and defaults to false; extra defaults to null.
 */
data class BlogItem(
    @field:Json(name = "content")
    val content: String?,
    @field:Json(name = "title")
    var title: String?,
    @Json(name = "_id")
    val entryID: BlogItemID?,
    @field:Json(name = "date")
    val date: BlogItemDate?,
    @field:Json(name = "link")
    val link: String?,
    @field:Json(name = "images")
    val images: List<ItemImage>?,
    @field:Json(name = "extra")
    val extra: BlogExtra? = null,
    @field:Json(name = "translation")
    val translation: BlogTranslation?,
    @field:Json(name = "offenderID")
    val offenderID: String?,
    @field:Json(name = "siteID")
    val siteID: String?,
    @field:Json(name = "agencyID")
    val agencyID: String?,
    var visibility: Boolean = false

): Serializable
