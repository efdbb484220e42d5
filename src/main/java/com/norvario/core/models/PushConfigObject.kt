/*
 * Holds the push channels to register and whether to show the push wizard, read with Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class PushConfigObject (
    @Json(name = "registerChannels") val registerChannels: List<String>?,
    @Json(name = "showPushWizard") val showPushWizard: Boolean = true
) : Serializable
