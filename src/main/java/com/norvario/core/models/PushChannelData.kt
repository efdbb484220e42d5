package com.norvario.core.models

import java.io.Serializable

/**
 * A channel the user registered for, as cached; equal when id, registered and pin match.
 */
data class PushChannelData(
    val id: String?,
    val registered: Boolean,
    val pin: String?
) : Serializable
