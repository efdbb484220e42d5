/*
 * Holds the parsed JSON for a header widget: a layout name, image URLs, title and subtitle text,
 * and hex colour strings, with keys set by Moshi's @Json annotations and Serializable support.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json

import java.io.Serializable

data class HeaderWidgetFeed(@param:Json(name = "layout")
                            val layout: String?,
                            @param:Json(name = "imageUrls")
                            val imageUrls: List<String>?,
                            @param:Json(name = "bgHex")
                            val bgHex: String? = "#000000",
                            @param:Json(name = "title")
                            val title: String?,
                            @param:Json(name = "subtitle")
                            val subtitle: String?,
                            @param:Json(name = "titleHex")
                            val titleHex: String? = "#ffffff",
                            @param:Json(name = "subtitleHex")
                            val subtitleHex: String? = "#ffffff"
                            ): Serializable
