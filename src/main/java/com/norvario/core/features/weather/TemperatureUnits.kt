package com.norvario.core.features.weather

/**
 * Temperature unit chosen in the weather settings; cached under "Weather"/"Temperature".
 */
enum class TemperatureUnits {
    FAHRENHEIT,
    CELSIUS
}
