/*
 * Holds slider button styling and feature items parsed by Moshi.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KSliderButtons(
    @Json(name = "bgHex") @Color val backgroundHex: Int?,
    @Json(name = "bgAlpha") val backgroundAlpha: String?,
    @Json(name = "iconHex") @Color val iconHex: Int?,
    @Json(name = "textHex") @Color val textHex: Int?,
    @Json(name = "buttonType") val buttonType: String?,
    @Json(name = "buttons") val items: List<KFeatureObject>?
)
