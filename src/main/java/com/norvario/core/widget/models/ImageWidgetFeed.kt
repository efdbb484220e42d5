/*
 * Holds the parsed JSON for an image widget: an image URL, a feature ID and an optional
 * WidgetOverlay, all nullable.
 */
package com.norvario.core.widget.models

import com.norvario.core.models.WidgetOverlay
import com.squareup.moshi.Json

import java.io.Serializable

data class ImageWidgetFeed(@param:Json(name  = "url")
                          val url: String?,
                          @param:Json(name  = "featureID")
                          val featureID: String?,
                          @param:Json(name  = "overlay")
                          val overlay: WidgetOverlay?): Serializable
