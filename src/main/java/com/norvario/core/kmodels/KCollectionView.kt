package com.norvario.core.kmodels

import com.squareup.moshi.Json

/*
 Content Presentation Constructs
 Not exactly a view -- but a collection of other items.
 */
data class KCollectionView(
    @Json(name = "analyticsName")       val analyticsId: String?,
    @Json(name = "scrollBGHex") @Color  val scrollBGHex: Int?,
    @Json(name = "title")               val title: String?,
    @Json(name = "titleBGHex")  @Color  val titleBGHex: Int?,
    @Json(name = "titleHex")    @Color  val titleHex: Int?,
    @Json(name = "url")                 val url: String?,
    @Json(name = "viewAllShowing")      val allShowing: Boolean?
                          )
