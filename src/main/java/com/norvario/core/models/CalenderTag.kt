/*
 * Name and value pair for tagging calendar items; both nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CalenderTag(
    @Json(name = "name") val name: String?,
    @Json(name = "value") val value: String?
) : Serializable
