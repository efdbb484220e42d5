/*
 * Moshi model for a titled, coloured collection block whose content comes from url.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Two properties differ from their JSON keys: analyticsName is read into analyticsId, and
 * viewAllShowing into allShowing.
 */
data class KCollectionView(
        @field:Json(name = "analyticsName") val analyticsId: String?,
        @field:Json(name = "scrollBGHex") val scrollBGHex: String?,
        @field:Json(name = "title") val title: String?,
        @field:Json(name = "titleBGHex") val titleBGHex: String?,
        @field:Json(name = "titleHex") val titleHex: String?,
        @field:Json(name = "url") val url: String?,
        @field:Json(name = "viewAllShowing") val allShowing: Boolean?

)
