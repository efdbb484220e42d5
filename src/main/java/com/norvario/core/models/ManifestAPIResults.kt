/*
 * Query, manifest and error text of a manifest response; only error is nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ManifestAPIResults(
    @field:Json(name = "query") val query: ManifestAPIQuery,
    @field:Json(name = "manifest") val manifest: MainManifestFeed,
    @field:Json(name = "error") val error: String?
):Serializable
