package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * action is the key of the manifest feature the button runs.
 */
data class NarcanButton(
    @Json(name = "title") val title: String?,
    @Json(name = "action") val action: String?
) : Serializable
