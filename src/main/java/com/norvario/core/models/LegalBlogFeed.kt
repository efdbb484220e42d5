/*
 * Wraps one JSON feed entry: "_id" identifier, appID and BlogItem data, all nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class LegalBlogFeed(
    @Json(name = "_id") val id: BlogItemID?,
    @field:Json(name = "appID") val appID: String?,
    @field:Json(name = "data") val data: BlogItem?
) : Serializable
