package com.norvario.core.models.enums

/**
 * The sections of the emergency "My Info" contacts.
 */
enum class InfoType {
    FAMILY,
    MEDICAL,
    OUT_OF_TOWN,
    IMPORTANT_NUMBERS,
    LOCATIONS,
    INSURANCE
}
