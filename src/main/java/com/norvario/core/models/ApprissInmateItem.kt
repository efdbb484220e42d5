package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * One inmate of an Appriss VINE search. A missing images key gives an empty list.
 */
data class ApprissInmateItem(
    @Json(name = "_id")
    val entryID: ApprissEntryID?,
    @Json(name = "title")
    val title: String?,
    @Json(name = "content")
    val content: String?,
    @Json(name = "images")
    val images: List<ApprissInmateImage> = emptyList(),
    @Json(name = "custodyStatus")
    val custodyStatus: String?,
    @Json(name = "agencyID")
    val agencyID: String?,
    @Json(name = "siteID")
    val siteID: String?,
    @Json(name = "inmateID")
    val inmateID: String?,
    @Json(name = "date")
    val date: ApprissInmateDate?
) : Serializable
