/*
 * Holds an action string and its button label, both required and serializable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ActionTextButton(
    @Json(name = "action")
    val action: String,
    @Json(name = "buttonText")
    val buttonText: String
): Serializable
