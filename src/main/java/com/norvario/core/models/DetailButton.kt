/*
 * Detail screen button read by Moshi, with colors kept as strings.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Every field is a nullable var defaulting to null, so DetailButton() builds an empty button. Here
 * action is a String, while ButtonObject holds a FeatureObject.
 */
data class DetailButton(

    @Json(name = "buttonTitle")
    var buttonTitle: String? = null,

    @Json(name = "action")
    var action: String? = null,

    @Json(name = "buttonTextColor")
    var buttonTextColor: String? = null,


    @Json(name = "buttonBackgroundColor")
    var buttonBackgroundColor: String? = null


): Serializable
