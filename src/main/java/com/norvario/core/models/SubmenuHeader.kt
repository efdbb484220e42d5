/*
 * Header content for a submenu: title, subtitle and image URL, each nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class SubmenuHeader(
    @Json(name = "imageURL")
    val imageURL: String?,
    @Json(name = "subtitle")
    val subtitle: String?,
    @Json(name = "title")
    val title: String?
) : Serializable
