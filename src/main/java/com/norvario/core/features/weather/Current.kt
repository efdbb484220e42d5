package com.norvario.core.features.weather

import com.norvario.core.base.BaseFragment

/**
 * The Current tab of WeatherFragment: its page fragment, built from the hourly and daily feeds.
 */
class Current {
    lateinit var fragment: BaseFragment
}
