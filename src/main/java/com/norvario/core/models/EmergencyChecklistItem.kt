/*
 * Moshi model for one emergency checklist entry with a nullable title and description.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class EmergencyChecklistItem(
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?
) : Serializable
