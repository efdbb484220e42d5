/*
 * Room and Moshi data for one page of Appriss VINE search entries.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class ApprissVineFeed(
    @Json(name = "entries")
    val entries: List<ApprissInmateItem> = emptyList()
)
