/*
 * Moshi model holding two required strings: missing-content text and overlay text.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBeta(
    @Json(name = "missingContent") val missingContent: String,
    @Json(name = "overlayText")    val overlayText: String
                 )
