package com.norvario.core.models

import com.squareup.moshi.JsonQualifier

/**
 * Marks an Int that is a colour, written in JSON as a "#rrggbb" string (see ColorAdapter).
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class Color
