/*
 * Moshi-mapped footer for the login screen: button strings, an image and that image's action, all
 * nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class LoginFooter(
    @field:Json(name = "buttons") val buttons: List<String>?,
    @field:Json(name = "footerImage") val footerImage: String?,
    @field:Json(name = "footerImageAction") val footerImageAction: String?,
):Serializable
