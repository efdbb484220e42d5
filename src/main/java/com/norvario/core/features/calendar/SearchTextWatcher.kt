package com.norvario.core.features.calendar

import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import java.util.Locale

/**
 * Filters the event list as the search text changes.
 */
class SearchTextWatcher(private val adapter: BaseAdapter<*, *>) : QuickTextWatcher() {
    override fun onTextUpdated(text: String?) {
        adapter.filter((text ?: "").trim().lowercase(Locale.ENGLISH))
    }
}
