/*
 * One social entry read from JSON, with every JSON field nullable.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * functionality is transient, so Moshi skips it; it starts as Functionality(null, null) and, being
 * a var, is assigned after parsing.
 */
data class SocialItem (
    @Json(name = "type") val type: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "id") val id: String?,
    @Json(name = "message") val message: String?,
    @Transient var functionality: Functionality = Functionality(null, null)
)
