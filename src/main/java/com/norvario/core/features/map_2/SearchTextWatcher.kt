/*
 * Copies every text change from the watched field into the map feed's search text.
 */
package com.norvario.core.features.map_2

import com.norvario.core.base.QuickTextWatcher

class SearchTextWatcher(private val fragment: MapViewFragment2) : QuickTextWatcher() {

    override fun onTextUpdated(s: String?) {
        fragment.mapFeed.searchText = s!!
    }
}
