/*
 * Moshi builds this root model from the manifest feed JSON, holding submenus, lookup, manifests
 * and popups.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * The key "manifest" fills manifests, and manifests and popups are non-null, so a feed lacking
 * either fails to parse.
 */
data class ManifestFeed(@Json(name = "submenus")
                        val submenus: Map<String, KSubmenu>?,
                        @Json(name = "lookup")
                        val lookup: KLookup?,
                        @Json(name = "manifest")
                        val manifests: Map<String, KManifest>,
                        @Json(name = "popups")
                        val popups: Map<String, KPopup>)
