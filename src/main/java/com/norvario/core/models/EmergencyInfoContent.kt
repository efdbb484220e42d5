/*
 * Moshi model grouping EmergencyChecklistItem entries under a section title; either field may be
 * null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class EmergencyInfoContent(
    @Json(name = "sectionTitle") val sectionTitle: String?,
    @Json(name = "items") val items: List<EmergencyChecklistItem>?
) : Serializable
