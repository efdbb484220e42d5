/*
 * Holds the app's manifest configuration as one Moshi-bound data class and parses the manifest
 * API's JSON. Each JSON key matches its property name, so the annotated names and the Kotlin names
 * stay aligned. getManifestFeed builds a Moshi instance with a custom adapter and Kotlin
 * reflection support, then decodes the whole response into ManifestAPIResponse. Because
 * KotlinJsonAdapterFactory calls the primary constructor, the defaults declared here take effect
 * when a key is absent.
 */
package com.norvario.core.models

import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable

/**
 * Missing keys are filled in by the reflective Kotlin adapter in three ways. A nullable property
 * with no default, such as title, becomes null. A property with a default takes that default: a
 * manifest without menuColumnAmount yields "3", and one without androidBGScaleType yields
 * "fit_center". A non-null property without a default, namely backgroundHex or features, makes
 * parsing fail with JsonDataException. An explicit JSON null on a non-null property with a
 * default, such as iOSShowNavBar, is also rejected rather than replaced by the default. The built,
 * cached and isMainManifest flags are mutable and start false, so they can be set after parsing.
 * Java serialization of this class only succeeds if every nested object type is itself
 * Serializable.
 */
data class MainManifestFeed(
    @field:Json(name = "adsFeed") val adsFeed: String?,
    @field:Json(name = "androidBGScaleType") val androidBGScaleType: String = "fit_center",
    @field:Json(name = "apprissStage") val apprissStage: String?,
    @field:Json(name = "backgroundHex") val backgroundHex: String,
    @field:Json(name = "backgroundImageAlpha") val backgroundImageAlpha: String?,
    @field:Json(name = "backgroundImageLink") val backgroundImageLink: String?,
    @field:Json(name = "blogDisclaimer") val blogDisclaimer: String?,
    @field:Json(name = "build") val build: BuildObject?,
    @JvmField var built: Boolean = false,
    @field:Json(name = "buttonHex") val buttonHex: String?,
    @field:Json(name = "buttonTextHex") val buttonTextHex: String?,
    @JvmField var cached: Boolean = false,
    @field:Json(name = "consolidatedSearch") val consolidatedSearch: ConsolidatedSearch?,
    @field:Json(name = "defaultCity") val defaultCity: String?,
    @field:Json(name = "defaultLat") val defaultLat: String?,
    @field:Json(name = "defaultLong") val defaultLong: String?,
    @field:Json(name = "defaultWeatherUnits") val defaultWeatherUnits: String = "auto",
    @field:Json(name = "digest") val digest: DigestObject?,
    @field:Json(name = "features") val features: Map<String, FeatureObject>,
    @field:Json(name = "foobar") val foobar: FoobarObject?,
    @field:Json(name = "image") val image: ImageObject?,
    @field:Json(name = "image1") val image1: ImageObject?,
    @field:Json(name = "iOSShowNavBar") val iOSShowNavBar: Boolean = false,
    @field:Json(name = "iOSShowNavBarSettings") val iOSShowNavBarSettings: Boolean = false,
    @field:Json(name = "iOSStatusBarBackgroundHex") val iOSStatusBarBackgroundHex: String?,
    @JvmField var isMainManifest: Boolean = false,
    @field:Json(name = "label") val label: LabelObject?,
    @field:Json(name = "label1") val label1: LabelObject?,
    @field:Json(name = "languages") val languages: List<String>?,
    @field:Json(name = "launchPopup") val launchPopup: LaunchPopupObject?,
    @field:Json(name = "layout") val layout: List<String>?,
    @field:Json(name = "line") val line: LineObject?,
    @field:Json(name = "line1") val line1: LineObject?,
    @field:Json(name = "line2") val line2: LineObject?,
    @field:Json(name = "line3") val line3: LineObject?,
    @field:Json(name = "line4") val line4: LineObject?,
    @field:Json(name = "listMenuShowIndicator") val listMenuShowIndicator: Boolean = true,
    @field:Json(name = "login") val login: LoginObject?,
    @field:Json(name = "menuColumnAmount") val menuColumnAmount: String = "3",
    @field:Json(name = "menuType") val menuType: String?,
    @field:Json(name = "multiMenu") val multiMenu: MultiMenuObject?,
    @field:Json(name = "navBarColor") val navBarColor: String?,
    @field:Json(name = "navBarImageURL") val navBarImageURL: String?,
    @field:Json(name = "navBarLeftButtonKey") val navBarLeftButtonKey: String?,
    @field:Json(name = "navBarLeftWeatherWidget") val navBarLeftWeatherWidget: Boolean?,
    @field:Json(name = "navBarTextColor") val navBarTextColor: String?,
    @field:Json(name = "numberRowsToShow") val numberRowsToShow: String?,
    @field:Json(name = "openToFeature") val openToFeature: String?,
    @field:Json(name = "popups") val popups: Map<String, PopupObject>?,
    @field:Json(name = "primaryHex") val primaryHex: String?,
    @field:Json(name = "pushConfig") val pushConfig: PushConfigObject?,
    @field:Json(name = "secondaryEID") val secondaryEID: String?,
    @field:Json(name = "secondaryHex") val secondaryHex: String?,
    @field:Json(name = "section0BGHex") val section0BGHex: String?,
    @field:Json(name = "section0FillHex") val section0FillHex: String?,
    @field:Json(name = "section0IconHex") val section0IconHex: String?,
    @field:Json(name = "section0TextHex") val section0TextHex: String?,
    @field:Json(name = "section0Type") val section0Type: String?,
    @field:Json(name = "settingsIconFeature") val settingsIconFeature: String?,
    @field:Json(name = "settingsIconPin") val settingsIconPin: String?,
    @field:Json(name = "slider") val slider: SliderObject?,
    @field:Json(name = "widget") val widget: Widget?,
    @field:Json(name = "submenus") val submenus: Map<String, SubmenuObject>?,
    @field:Json(name = "tabBar") val tabBar: TabBarObject?,
    @field:Json(name = "tickerActiveHex") val tickerActiveHex: String?,
    @field:Json(name = "tickerActiveTextHex") val tickerActiveTextHex: String?,
    @field:Json(name = "tickerBackgroundImageAlpha") val tickerBackgroundImageAlpha: String?,
    @field:Json(name = "tickerBackgroundImageURL") val tickerBackgroundImageURL: String?,
    @field:Json(name = "tickerDefaultHex") val tickerDefaultHex: String?,
    @field:Json(name = "tickerDefaultText") val tickerDefaultText: String?,
    @field:Json(name = "tickerDefaultTextHex") val tickerDefaultTextHex: String?,
    @field:Json(name = "tickerTapeHours") val tickerTapeHours: Int?,
    @field:Json(name = "tileMenuDependencies") val tileMenuDependencies: TileMenuObject?,
    @field:Json(name = "title") val title: String?,
    @field:Json(name = "type0SeparatorHex") val type0SeparatorHex: String?,
    @field:Json(name = "vertical") val vertical: String?,
    @field:Json(name = "weatherBGHex") val weatherBGHex: String?,
    @field:Json(name = "weatherTextHex") val weatherTextHex: String?,
    @field:Json(name = "xAPIKey") val xAPIKey: String?,
) : Serializable

/**
 * Parses the manifest API's answer. Throws JsonDataException when the JSON does not fit the models
 * (or is a JSON null), and JsonEncodingException when it is not JSON at all.
 */
fun getManifestFeed(json: String): ManifestAPIResponse {
    // The StringArrayListMoshiAdapter is added before the reflection factory, so Moshi consults it
    // first and it takes precedence for the types it handles. KotlinJsonAdapterFactory is what
    // makes the constructor defaults and Kotlin nullability apply during decoding.
    val moshi = Moshi.Builder().add(StringArrayListMoshiAdapter()).add(KotlinJsonAdapterFactory()).build()
    // fromJson returns null only when the input is the JSON literal null. The elvis turns that
    // case into an exception, so the declared non-null return type holds for every caller.
    return moshi.adapter(ManifestAPIResponse::class.java).fromJson(json)
        ?: throw JsonDataException("Manifest response is null")
}
