/*
 * Wraps the top-level "Results" JSON object of a manifest API response.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ManifestAPIResponse(
    @Json(name = "Results") val results: ManifestAPIResults
):Serializable
