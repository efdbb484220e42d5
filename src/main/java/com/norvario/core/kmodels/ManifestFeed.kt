/*
 * Top-level feed that Moshi decodes into keyed maps of submenus, manifests and popups, plus one
 * lookup object.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * The JSON key "manifest" fills the property manifests; manifests and popups are declared
 * non-null, while submenus and lookup may be absent.
 */
data class ManifestFeed(
    @Json(name = "submenus") val submenus: Map<String, KSubmenu>?,
    @Json(name = "lookup") val lookup: KLookup?,
    @Json(name = "manifest") val manifests: Map<String, KManifest>,
    @Json(name = "popups") val popups: Map<String, KPopup>
)
