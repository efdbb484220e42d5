package com.norvario.core.features.weather

import com.norvario.core.models.WeatherAlertsFeed
import com.norvario.core.models.WeatherAlertsItem

class Alerts {
    var parsed: Boolean = false
    var feed: List<WeatherAlertsItem>? = null
    var stringObject: String = ""
    var fullJSON: WeatherAlertsFeed? = null

    /**
     * Returns true only when fullJSON is set and carries no message; a message is kept in
     * stringObject and leaves no alerts.
     */
    fun setFeed(): Boolean {
        if (fullJSON != null && fullJSON!!.message == null) {
            feed = fullJSON!!.data
            return true
        } else {
            fullJSON?.message?.let { stringObject = it }
            feed = null
            return false
        }
    }

}
