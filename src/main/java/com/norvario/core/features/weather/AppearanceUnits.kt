package com.norvario.core.features.weather

/**
 * Night-mode choice from the weather settings; cached under "Weather"/"Appearance".
 */
enum class AppearanceUnits {
    SYSTEM,
    LIGHT,
    DARK,
    AUTO
}
