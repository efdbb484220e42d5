/*
 * Re-runs the weather fragment's onViewInflated when the location dialog returns, but only if
 * changeLocation flagged a different location.
 */
package com.norvario.core.features.weather

import com.norvario.core.transactions.ReturnDelegate

class LocationDialogDelegate(private val fragment: WeatherFragment) : ReturnDelegate<Boolean> {
    override fun receive(value: Boolean) {
        if (fragment.locationChanged) {
            fragment.onViewInflated()
        }
    }

    override fun error(error: String) {}
}
