/*
 * Holds a blog entry's timestamp as nullable sec and usec values.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogItemDate(
    @field:Json(name = "sec")
    val sec: Long?,
    @field:Json(name = "usec")
    val usec: Long?
): Serializable
