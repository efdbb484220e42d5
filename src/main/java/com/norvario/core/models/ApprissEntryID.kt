/*
 * Holds a nullable id read from the JSON key "$id". The dollar sign is escaped for Kotlin.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ApprissEntryID(
    @Json(name = "\$id")
    val id: String?
): Serializable
