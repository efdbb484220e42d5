package com.norvario.core.features.weather

/**
 * Whether the weather screen shows the app's default location or the device's own.
 */
enum class LocationUnits {
    APP,
    LOCAL
}
