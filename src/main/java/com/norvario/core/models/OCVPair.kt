/*
 * Holds two read-only values as one pair; equality and hashing compare both.
 */
package com.norvario.core.models

import java.io.Serializable

data class OCVPair<A, B>(val first: A, val second: B) : Serializable
