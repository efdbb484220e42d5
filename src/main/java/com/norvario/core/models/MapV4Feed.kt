package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * A map feed with its pins, filters, tags and pin types, plus the search state of the map screens
 * (filtering, search text, favorites only, user date range, pager page). minDate/maxDate are epoch
 * seconds as a JSON number, or false when the feed has no dates.
 */
class MapV4Feed(
    @Json(name = "points") var points: MutableList<MapPoint> = ArrayList(),
    @Json(name = "filterPrimary") var filterPrimary: FilterPrimary? = null,
    @Json(name = "filterSecondary") var filterSecondary: FilterSecondary? = null,
    var isFiltering: Boolean = false,
    @Json(name = "maxDate") var maxDate: Any? = null,
    @Json(name = "minDate") var minDate: Any? = null,
    var pager: Int = 0,
    var parsedFilters: List<MapFilter>? = null,
    var filteredPins: MutableList<MapPoint> = ArrayList(),
    var searchFavoritesOnly: Boolean = false,
    var searchText: String = "",
    @Json(name = "pinTypes") var pinTypes: Map<String, PinType>? = null,
    var userStartDate: Long = 0L,
    var userEndDate: Long = 0L,
    @Json(name = "tags") var tags: List<String>? = null
) : Serializable {

    var parsedTags: List<MapTag>? = null

    /**
     * The secondary filters of every checked primary filter, without blanks or repeats, by value.
     */
    val secondaryFilters: List<MapFilter>?
        get() = parsedFilters
            ?.filter { it.isChecked }
            ?.flatMap { it.secondaryFilters.orEmpty() }
            ?.filter { it.value.isNotBlank() }
            ?.distinctBy { it.value }
            ?.sorted()

    /**
     * The pin type for a pin's key. User-dropped pins get the "userGenerated" type (drawn as the
     * red pin); an unknown key gets a red filled circle.
     */
    fun getPinType(key: String?): PinType {
        if (key == "userGenerated") {
            return PinType(false, null, null, key)
        }
        pinTypes?.get(key)?.let { return it }
        val fallback = PinType(false, null, null, "Default")
        fallback.pinColor = PinType.PinColor.RED
        fallback.pinIcon = PinType.PinIcon.FILLEDCIRCLE
        return fallback
    }

    data class FilterPrimary(
        @Json(name = "title") val title: String?,
        @Json(name = "items") val items: List<String>?
    ) : Serializable

    /**
     * items maps each primary filter value to its secondary values.
     */
    data class FilterSecondary(
        @Json(name = "title") val title: String?,
        @Json(name = "items") val items: Map<String, List<String>>?
    ) : Serializable
}
