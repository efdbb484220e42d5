package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Generic wrapper around a "data" payload of any type
 **/
data class Internal<T>(
    @Json(name = "data")           val data: T
)
