/*
 * Serializable model pairing a nullable eid string with a nullable alpha value.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class DigestWidgetFeed(
    @field:Json(name = "eid") val eid: String?,
    @field:Json(name = "alpha") val alpha: Double?,
) : Serializable
