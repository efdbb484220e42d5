/*
 * Wraps a blog entry's identifier, read from the JSON key \$id.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogItemID(
    @Json(name = "\$id")
    val id: String?
): Serializable
