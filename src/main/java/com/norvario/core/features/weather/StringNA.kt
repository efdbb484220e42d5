package com.norvario.core.features.weather

/**
 * A feed value as text, or "N/A" when the feed left it out.
 */
fun Any?.toStringNA(): String = this?.toString() ?: "N/A"

/**
 * The same, called with the value as argument.
 */
@JvmName("toStringNAOf")
fun toStringNA(value: Any?): String = value.toStringNA()
