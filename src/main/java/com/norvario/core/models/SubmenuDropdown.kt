/*
 * Describes a submenu dropdown with hex colors, default and placeholder text, an optional list of
 * entries and a flag for keeping the chosen entry.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * rememberSelection is non-null and has no default, so every construction must supply it.
 */
data class SubmenuDropdown(
    @Json(name = "dropdownBackgroundHex")
    val dropdownBackgroundHex: String?,
    @Json(name = "dropdownDefaultText")
    val dropdownDefaultText: String?,
    @Json(name = "dropdownTextHex")
    val dropdownTextHex: String?,
    @Json(name = "items")
    val items: List<SubmenuDropdownItem>?,
    @Json(name = "placeholderDetails")
    val placeholderDetails: String?,
    @Json(name = "placeholderImageURL")
    val placeholderImageURL: String?,
    @Json(name = "placeholderTitle")
    val placeholderTitle: String?,
    @Json(name = "rememberSelection")
    val rememberSelection: Boolean
) : Serializable
