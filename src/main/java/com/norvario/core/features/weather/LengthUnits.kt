package com.norvario.core.features.weather

/**
 * Length unit (precipitation, pressure, visibility) chosen in the weather settings; cached under
 * "Weather"/"Length".
 */
enum class LengthUnits {
    MILES,
    KILOMETERS
}
