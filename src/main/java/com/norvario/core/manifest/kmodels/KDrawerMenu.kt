/*
 * Moshi model for one drawer menu entry, with every field nullable.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * type and subtype are free text, and submenuID is kept as a string rather than a number.
 */
data class KDrawerMenu(
        @field:Json(name = "drawerTitle") val drawerTitle: String?,
        @field:Json(name = "type") val type: String?,
        @field:Json(name = "subtype") val subtype: String?,
        @field:Json(name = "url") val url: String?,
        @field:Json(name = "submenuID") val submenuID: String?,
        @field:Json(name = "icon") val icon: String?
)
