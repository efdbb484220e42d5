/*
 * One dropdown entry, a title paired with its submenu ID, both nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class SubmenuDropdownItem(
    @Json(name = "submenuID")
    val submenuID: String?,
    @Json(name = "title")
    val title: String?
) : Serializable
