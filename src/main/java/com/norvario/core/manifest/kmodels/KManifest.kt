/*
 * Holds one app manifest as a Moshi-annotated Kotlin data class, where each constructor property
 * takes the value of the JSON key named in its @Json annotation. Nested objects such as the build,
 * sliders, tab bar, menus, labels, lines and images are other K-prefixed model types, so one JSON
 * document becomes a tree of these objects. Colors, alphas, coordinates and flags stay as raw
 * strings: nothing here parses or checks them, so code that reads these fields must convert them
 * and deal with bad values. As a data class it has value equality and copy, and every property is
 * read-only once the object is built.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Most property names match their JSON keys, but three do not: digestEID goes into digestEid,
 * iOSShowNavBar into showNavBar and iOSStatusBarBackgroundHex into statusBarHex. A Kotlin property
 * can be renamed only if its annotation keeps the key. build is the only non-null property, so
 * creating an instance requires a KBuild, and every other property can be null, so callers must
 * handle that. Numbered twins such as image and image1, or line through line4, are separate keys
 * and not one array; layout is the only list, and it holds strings.
 */
data class KManifest(
    // Background

    @field:Json(name = "androidBGScaleType")
    val androidBGScaleType: String?,
    @field:Json(name = "backgroundImageAlpha")
    val backgroundImageAlpha: String?,
    @field:Json(name = "backgroundImageLink")
    val backgroundImageLink: String?,
    @field:Json(name = "backgroundHex")
    val backgroundHex: String?,
    @field:Json(name = "backgroundSlider")
    val backgroundSlider: KBackgroundSlider?,
    @field:Json(name = "beta")
    val beta: KBeta?,
    @field:Json(name = "blogDisclaimer")
    val blogDisclaimer: String?,

    // Build

    @field:Json(name = "build")
    val build: KBuild,
    @field:Json(name = "buttonHex")
    val buttonHex: String?,
    @field:Json(name = "buttonTextHex")
    val buttonTextHex: String?,
    @field:Json(name = "collectionView")
    val collectionView: KCollectionView?,
    @field:Json(name = "digestEID")
    val digestEid: String?,

    // Default location

    @field:Json(name = "defaultLat")
    val defaultLat: String?,
    @field:Json(name = "defaultLong")
    val defaultLong: String?,
    @field:Json(name = "defaultCity")
    val defaultCity: String?,
    @field:Json(name = "drawerMenu")
    val drawerMenu: KDrawerMenu?,
    @field:Json(name = "foobar")
    val foobar: KFoobar?,

    // Image 1

    @field:Json(name = "image")
    val image: KImage?,

    // Image 2

    @field:Json(name = "image1")
    val image1: KImage?,

    @field:Json(name = "iOSShowNavBar")
    val showNavBar: String?,
    @field:Json(name = "iOSStatusBarBackgroundHex")
    val statusBarHex: String?,

    // Label1

    @field:Json(name = "label")
    val label: KLabel?,

    // Label2

    @field:Json(name = "label1")
    val label1: KLabel?,

    @field:Json(name = "layout")
    val layout: List<String>?,
    @field:Json(name = "leftStatusItem")
    val leftStatusItem: KFeatureObject?,

    // Line 1

    @field:Json(name = "line")
    val line: KLine?,

    // Line 2

    @field:Json(name = "line1")
    val line1: KLine?,

    // Line 3

    @field:Json(name = "line2")
    val line2: KLine?,

    // Line 4

    @field:Json(name = "line3")
    val line3: KLine?,

    // Line 5

    @field:Json(name = "line4")
    val line4: KLine?,
    @field:Json(name = "menuType")
    val menuType: String?,

    // Multimenu

    @field:Json(name = "multiMenu")
    val multiMenu: KMultiMenu?,
    @field:Json(name = "navBarImageURL")
    val navBarImageURL: String?,
    @field:Json(name = "navBarTextColor")
    val navBarTextColor: String?,
    @field:Json(name = "popupLink")
    val popupLink: String?,
    @field:Json(name = "primaryHex")
    val primaryHex: String?,
    @field:Json(name = "rightStatusItem")
    val rightStatusItem: KFeatureObject?,

    // Rounded Menu Options

    @field:Json(name = "roundedMenuOptions")
    val roundedMenuOptions: KRoundedMenuOptions?,
    @field:Json(name = "secondaryHex")
    val secondaryHex: String?,

    // Section 0 colors

    @field:Json(name = "section0IconHex")
    val section0IconHex: String?,
    @field:Json(name = "section0TextHex")
    val section0TextHex: String?,
    @field:Json(name = "section0BGHex")
    val section0BGHex: String?,
    @field:Json(name = "section0FillHex")
    val section0FillHex: String?,

    @field:Json(name = "section0Type")
    val section0Type: String?,

    // Slider

    @field:Json(name = "slider")
    val slider: KSlider?,

    // Tab bar

    @field:Json(name = "tabBar")
    val tabBar: KTabBar?,
    @field:Json(name = "tileMenuDependencies")
    val tileMenuDependencies: KTileMenuDependencies?,
    @field:Json(name = "tickerActiveHex")
    val tickerActiveHex: String?,
    @field:Json(name = "tickerActiveTextHex")
    val tickerActiveTextHex: String?,
    @field:Json(name = "tickerDefaultHex")
    val tickerDefaultHex: String?,
    @field:Json(name = "tickerDefaultTextHex")
    val tickerDefaultTextHex: String?,
    @field:Json(name = "tickerDefaultText")
    val tickerDefaultText: String?,
    @field:Json(name = "tickerBackgroundImageURL")
    val tickerBackgroundImageURL: String?,
    @field:Json(name = "tickerBackgroundImageAlpha")
    val tickerBackgroundImageAlpha: String?,
    @field:Json(name = "title")
    val title: String?,
    @field:Json(name = "type0SeparatorHex")
    val type0SeparatorHex: String?,
    @field:Json(name = "weatherBGHex")
    val weatherBGHex: String?,
    @field:Json(name = "vertical")
    val vertical: String?,
    @field:Json(name = "xAPIKey")
    val xAPIKey: String?,
)
