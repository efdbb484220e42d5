/*
 * Pairs nullable sec and usec Long values read from JSON. It is serializable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ApprissInmateDate(
    @Json(name = "sec")
    val sec: Long?,
    @Json(name = "usec")
    val usec: Long?
): Serializable
