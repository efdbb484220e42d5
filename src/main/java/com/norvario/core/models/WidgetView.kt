/*
 * Moshi-mapped, serializable pair of a type string and a loosely typed payload map.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WidgetView (
        @Json(name = "type")
        val type: String?,

        @Json(name = "payload")
        val payload: Map<String, Any?>?
):Serializable
