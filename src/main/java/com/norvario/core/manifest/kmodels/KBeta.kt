/*
 * Moshi model whose two text fields, unlike its siblings', are non-null.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBeta(
        @field:Json(name = "missingContent") val missingContent: String,
        @field:Json(name = "overlayText") val overlayText: String
)
