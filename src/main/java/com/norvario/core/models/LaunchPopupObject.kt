/*
 * Configures a launch popup listing policy actions the user must accept.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Only title lacks a default; showOnce defaults to false, and actions to four preset keys.
 */
data class LaunchPopupObject(
    @field:Json(name = "acceptText") val acceptText: String = "I Accept",
    @field:Json(name = "actions") val actions: List<String> = listOf("ocvAccessibilityStatement", "ocvEULA", "ocvPII", "ocvPrivacyPolicy"),
    @field:Json(name = "description") val description: String = "Before you can continue, you must accept the below policies",
    @field:Json(name = "showOnce") val showOnce: Boolean = false,
    @field:Json(name = "title") val title: String?
) : Serializable
