/*
 * Describes a slider's button strip from JSON. Its colour, alpha and type settings apply to the
 * whole strip, and the button list is stored as items under the key buttons.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KSliderButtons(
        @Json(name = "bgHex")
        val backgroundHex: String?,
        @Json(name = "bgAlpha")
        val backgroundAlpha: String?,
        @Json(name = "iconHex")
        val iconHex: String?,
        @Json(name = "textHex")
        val textHex: String?,
        @Json(name = "buttonType")
        val buttonType: String?,
        @Json(name = "buttons")
        val items: List<KFeatureObject>?
)
