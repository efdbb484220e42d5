package com.norvario.core.models

import com.squareup.moshi.Json

/**
 * One pin of a version-3 map feed (a plain JSON array of these). MapFragment2 turns the list into
 * a MapV4Feed.
 */
data class MapV3Point(
    @Json(name = "pinID") val pinID: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "subtitle") val subtitle: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "address") val address: String?,
    @Json(name = "latitude") val latitude: String?,
    @Json(name = "longitude") val longitude: String?,
    @Json(name = "type") val type: PinKind,
    @Json(name = "sort") val sort: Sort?,
    @Json(name = "sortSecondary") val sortSecondary: Sort?,
    @Json(name = "tags") val tags: List<Any?>?,
    @Json(name = "startDate") val startDate: Long?,
    @Json(name = "endDate") val endDate: Long?,
    @Json(name = "status") val status: String?,
    @Json(name = "images") val images: List<ItemImage> = emptyList(),
    @Json(name = "extra") val extra: Map<String, Any?>?,
    @Json(name = "directions") val directions: Boolean?,
    @Json(name = "email") val email: List<CalenderEmail>?,
    @Json(name = "phone") val phone: List<CalenderPhone>?,
    @Json(name = "links") val links: List<CalenderLink>?,
    @Json(name = "facebookLink") val facebookLink: String?,
    @Json(name = "twitterHandle") val twitterHandle: String?
) {
    /**
     * A filter value (value) under its filter's title (name).
     */
    data class Sort(
        @Json(name = "name") val name: String?,
        @Json(name = "value") val value: String?
    )

    /**
     * pin is the pin-type key; title is shown in the legend (the key when empty).
     */
    data class PinKind(
        @Json(name = "pin") val pin: String,
        @Json(name = "title") val title: String = ""
    )
}
