/*
 * Combines a list of social items with a digest id and a detail button.
 */
package com.norvario.core.kmodels

import com.norvario.core.models.DetailButton
import com.squareup.moshi.Json

/**
 * digestEID defaults to an empty string; detailButton has no Json annotation and so maps by its
 * property name.
 */
data class SocialMediaComboFeed(
    @Json(name = "socialItems") val socialItems: List<SocialItem>?,
    @Json(name = "digestEID") val digestEID: String? = "",
    var detailButton: DetailButton?
)
