/*
 * Holds the nullable video URL parsed from YouTube widget JSON.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json

import java.io.Serializable

data class YoutubeWidgetFeed(@param:Json(name = "url")
                          val url: String?) : Serializable
