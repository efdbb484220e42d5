/*
 * Holds one feature entry that Moshi decodes from JSON, where each annotated property reads the
 * JSON key given in its @Json name. Every property is nullable and mutable, and the class is
 * Serializable, so an instance can be stored or passed in serialized form.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy cover all 25 primary-constructor
 * properties, so two instances holding the same values compare equal.
 */
data class FeatureObject(
    @Json(name = "adsFeed")
    var adsFeed: String?,
    @Json(name = "analyticsName")
    var analyticsName: String?,
    @Json(name = "androidURL")
    var androidURL: String?,
    @Json(name = "appID")
    var appID: String?,
    @Json(name = "backgroundHex")
    var backgroundHex: String?,
    @Json(name = "buttonAlpha")
    var buttonAlpha: String?,
    @Json(name = "detailButton")
    var detailButton: DetailButton?,
    @Json(name = "emptyDataTitle")
    var emptyDataTitle: String?,
    @Json(name = "formAnalyticsID")
    var formAnalyticsID: String?,
    @Json(name = "formAutofillFieldID")
    var formAutofillFieldID: String?,
    @Json(name = "formDetailID")
    var formDetailID: String?,
    @Json(name = "fullImage")
    var fullImage: String?,
    @Json(name = "iconHex")
    var iconHex: String?,
    @Json(name = "image")
    var image: String?,
    @Json(name = "imageURL")
    var imageURL: String?,
    @Json(name = "pinID")
    var pinID: String?,
    @Json(name = "popupID")
    var popupID: String?,
    @Json(name = "rememberPin")
    var rememberPin: Boolean?,

    var onReturn: Boolean = false,
    @Json(name = "submenuID")
    var submenuID: String?,
    @Json(name = "subtypes")
    var subtypes: List<String>?,
    @Json(name = "textHex")
    var textHex: String?,
    @Json(name = "title")
    var title: String?,
    @Json(name = "type")
    var type: String?,
    @Json(name = "url")
    var url: String?
) : Serializable {

    /**
     * Arguments are positional and must match the primary constructor's order: eighteen nulls
     * through rememberPin, false for onReturn, then six nulls for submenuID through url. Adding or
     * reordering a property shifts every later argument.
     */
    constructor() : this(
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        false, null, null, null, null, null, null
    )
}
