/*
 * Named phone number entry mapped by Moshi; either field may be null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CalenderPhone(
    @Json(name = "number") val number: String?,
    @Json(name = "name") val name: String?
) : Serializable
