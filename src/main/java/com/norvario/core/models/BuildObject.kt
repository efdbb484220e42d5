/*
 * Moshi model holding two nullable string lists read from the JSON keys one and zero.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BuildObject(
    @field:Json(name = "one")
    val one: List<String>?,
    @field:Json(name = "zero")
    val zero: List<String>?
): Serializable
