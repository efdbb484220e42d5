package com.norvario.core.features.weather

/**
 * The metric the hourly chart shows.
 */
enum class HourlyMenu {
    TEMPERATURE,
    FEELSLIKE,
    PRECIPPROB,
    PRECIPRATE,
    WIND,
    HUMIDITY,
    UVINDEX
}
