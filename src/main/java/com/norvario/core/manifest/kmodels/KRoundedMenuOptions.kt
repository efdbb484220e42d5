/*
 * Carries rounded-menu display options from JSON, keeping each flag and alpha value as a nullable
 * string.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KRoundedMenuOptions(
        @Json(name = "isLarge")
        val isLarge: String?,
        @Json(name = "showIndicator")
        val showIndicator: String?,
        @Json(name = "backgroundAlpha")
        val backgroundAlpha: String?
)
