/*
 * One option of a wellness check, with a score defaulting to 0.0 and a mutable checked flag for
 * selection.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WellnessCheckChoice (
    @Json(name = "title") val title: String?,
    @Json(name = "healthProviderScore") val healthProviderScore: Double = 0.0,
    var checked: Boolean = false
) : Serializable {
}
