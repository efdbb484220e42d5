package com.norvario.core.models

import com.squareup.moshi.Json

/**
 * One social-media link: type names the network ("twitter", "facebook", "website", …), id the
 * account or URL, message the optional text to post or send.
 */
data class SocialMediaItem(
    @Json(name = "type") val type: String = "",
    @Json(name = "title") val title: String = "",
    @Json(name = "id") val id: String = "",
    @Json(name = "message") val message: String? = null
)
