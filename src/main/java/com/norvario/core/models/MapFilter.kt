/*
 * Mutable, sortable map filter option whose secondary options are nested filters of the same type.
 */
package com.norvario.core.models

import java.io.Serializable

class MapFilter(
    var value: String = "",
    var isChecked: Boolean = false,
    var secondaryFilters: List<MapFilter>? = null
) : Comparable<MapFilter>, Serializable {
    /**
     * These titles are shared by every instance rather than held per filter.
     */
    companion object {
        var primaryFilterTitle: String? = null
        var secondaryFilterTitle: String? = null
    }

    /**
     * Plain String comparison is case-sensitive, so "Zoo" sorts before "apple".
     */
    override fun compareTo(other: MapFilter): Int {
        return value.compareTo(other.value)
    }

}
