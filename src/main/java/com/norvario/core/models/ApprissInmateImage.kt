/*
 * Holds nullable small and large image strings. Only small has a Kotlin default, the empty string.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ApprissInmateImage(
    @Json(name = "small")
    val small: String? = "",
    @Json(name = "large")
    val large: String?
): Serializable
