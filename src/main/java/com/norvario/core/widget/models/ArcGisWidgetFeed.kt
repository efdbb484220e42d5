/*
 * Serializable model holding a single nullable zone string, mapped by Moshi.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ArcGisWidgetFeed(
    @field:Json(name = "zone") val zone: String?,
) : Serializable
