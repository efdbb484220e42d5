/*
 * Moshi model of a booth tracker feed: a profile verify code, the booths as one string, and a
 * GoogleSheet.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BoothTrackerFeed(
    @field:Json(name = "profileVerifyCode")
    val profileVerifyCode: String,
    @field:Json(name = "booths")
    val booths: String,
    @field:Json(name = "googleSheet")
    val googleSheet: GoogleSheet,
): Serializable
