/*
 * Email contact entry read by Moshi from the keys email and name, both nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CalenderEmail(
    @Json(name = "email") val email: String?,
    @Json(name = "name") val name: String?
) : Serializable
