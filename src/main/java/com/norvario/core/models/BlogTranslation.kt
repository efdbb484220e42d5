/*
 * Holds Spanish, French and Italian copies of a blog entry, each a nullable BlogItem.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogTranslation(
    @Json(name = "es")
    val es: BlogItem?,
    @Json(name = "fr")
    val fr: BlogItem?,
    @Json(name = "it")
    val it: BlogItem?

): Serializable
