package com.norvario.core.models

import com.squareup.moshi.Json

/**
 * One page of a paginated blog.
 */
data class BlogFeed(
    @Json(name = "entries")
    val entries: List<BlogItem> = emptyList(),
    @Json(name = "pagination")
    val pagination: BlogPagination?
)
