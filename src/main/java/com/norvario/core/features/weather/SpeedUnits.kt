package com.norvario.core.features.weather

/**
 * Wind speed unit chosen in the weather settings; cached under "Weather"/"Speed".
 */
enum class SpeedUnits {
    MPH,
    KMH,
    MS
}
