/*
 * Holds an hourly weather feed and its fragment: callers assign fullJSON, then setFeed exposes its
 * data list, and isInitialized guards reads of the lateinit fragment.
 */
package com.norvario.core.features.weather

import com.norvario.core.base.BaseFragment
import com.norvario.core.models.WeatherDailyFeed
import com.norvario.core.models.WeatherDailyItem

class Daily {
    var parsed: Boolean = false
    var feed: List<WeatherDailyItem>? = null
    lateinit var fragment: BaseFragment
    var fullJSON: WeatherDailyFeed? = null

    /**
     * Returns true only when fullJSON is set and carries no message.
     */
    fun setFeed(): Boolean {
        if (fullJSON != null && fullJSON!!.message == null) {
            feed = fullJSON!!.data
            return true
        } else {
            // Failure leaves any earlier feed in place.
            return false
        }
    }

    fun isInitialized(): Boolean { return this::fragment.isInitialized }
}
