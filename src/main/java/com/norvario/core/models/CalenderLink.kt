/*
 * Named link entry mapped by Moshi; link and name may be null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CalenderLink(
    @Json(name = "link") val link: String?,
    @Json(name = "name") val name: String?
) : Serializable
