/*
 * Holds rounded menu options from JSON; flags and alpha are all kept as nullable strings.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KRoundedMenuOptions(
    @Json(name = "isLarge") val isLarge: String?,
    @Json(name = "showIndicator") val showIndicator: String?,
    @Json(name = "backgroundAlpha") val backgroundAlpha: String?,
)
