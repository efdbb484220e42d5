/*
 * Holds one drawer menu entry read from JSON by Moshi; each field is nullable, so an absent key
 * leaves it null.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KDrawerMenu(
    @field:Json(name = "drawerTitle") val drawerTitle: String?,
    @field:Json(name = "type") val type: String?,
    @field:Json(name = "subtype") val subtype: String?,
    @field:Json(name = "url") val url: String?,
    @field:Json(name = "submenuID") val submenuID: String?,
    @field:Json(name = "icon") val icon: String?
)
