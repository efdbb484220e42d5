/*
 * Turns manifest feature entries into screens, menus and popup dialogs for a CoordinatorActivity.
 * One shared instance is bound to the current activity through getInstance. runFeature maps a
 * FeatureObject's type to a BaseFragment built with OCVArgs and passes it to the activity's
 * fragment coordinator. A short time gate drops repeated runs. The same instance builds submenu
 * views from SubmenuObject data, as a list or as a grid of three per row, and shows them in
 * dialogs; their buttons and the popup's feature buttons dismiss the dialog and call runFeature
 * again.
 */
package com.norvario.core.manifest.runners

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.FragmentCoordinator
import com.norvario.core.components.CircleView
import com.norvario.core.components.ListBar
import com.norvario.core.components.WeatherWidget
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.appriss_vine.ApprissVineSearchFragment
import com.norvario.core.features.asset_tracker.AssetTrackerFragment
import com.norvario.core.features.blog.NewsBlogFragment
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.features.blood_pressure_checker.BloodPressureFragment
import com.norvario.core.features.calendar.CalendarFragment
import com.norvario.core.features.checklist.NewChecklistFragment
import com.norvario.core.features.checklist.OCVChecklistFragment
import com.norvario.core.features.conference_booth_tracker.BoothTrackerFragment
import com.norvario.core.features.contacts.ContactsFragment
import com.norvario.core.features.contacts.SingleContactFragment
import com.norvario.core.features.cpr.CPRFragment
import com.norvario.core.features.emergency_info.EmergencyInfoFragment
import com.norvario.core.features.faq.FAQFragment
import com.norvario.core.features.feature_toggle.FeatureToggleFragment
import com.norvario.core.features.form.FormFragment
import com.norvario.core.features.gallery.GalleryFragment
import com.norvario.core.features.gcalendar.GCalendarFragment
import com.norvario.core.features.map_2.MapFragment2
import com.norvario.core.features.narcan.NarcanFragment
import com.norvario.core.features.notes.NotesFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.features.page.PageSheriffFragment
import com.norvario.core.features.pdfviewer.PDFViewerFragment
import com.norvario.core.features.pin_protected_feature.PinProtectedFeatureFragment
import com.norvario.core.features.preparedness.PreparednessFragment
import com.norvario.core.features.push_3.Push3FullPageFragment
import com.norvario.core.features.push_3.PushHistoryFragment
import com.norvario.core.features.qr_reader.QRReaderFragment
import com.norvario.core.features.reminders.ReminderDetailFragment
import com.norvario.core.features.settings.SettingsFragment
import com.norvario.core.features.sex_offenders.SexOffendersFragment
import com.norvario.core.features.social_media.SocialMediaComboFragment
import com.norvario.core.features.submenu.SubmenuFragment
import com.norvario.core.features.survey_quiz.SurveyQuizFragment
import com.norvario.core.features.vendor_scanner.VendorScannerFragment
import com.norvario.core.features.weather.WeatherFragment
import com.norvario.core.features.webview.WebviewFragment
import com.norvario.core.features.wellness_check.WellnessCheckFragment
import com.norvario.core.features.whereami.WhereAmIFragment
import com.norvario.core.features.youtube_playlist.YouTubePlaylistFragment
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.ManifestFragment
import com.norvario.core.models.Extension
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.PopupObject
import com.norvario.core.models.SubmenuObject
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Only getInstance can create this class because the constructor is private, so every caller
 * shares one runner whose state (mAct, delay, pushID, extensions) carries over between activities
 * and calls. It also serves as the coordinator's ActionRunner through the runFeature override near
 * the end.
 */
class ManifestActionRunner private constructor() : FragmentCoordinator.ActionRunner {
    /**
     * Written only by runFeatureFromPush and never cleared in this class. A push id therefore
     * stays attached to every later pushHistory fragment until another push run replaces it.
     */
    private var pushID: String? = null
    /**
     * Filled by addExtension and keyed by Extension.key. A second extension with the same key
     * replaces the first. Nothing in this class reads the map back.
     */
    val extensions: MutableMap<String, Extension> = HashMap()
    /**
     * Wall-clock milliseconds of the last run that passed the 500 ms gate in runFeature. It starts
     * at 0, and currentTimeMillis is far larger than 500, so the first run always passes.
     */
    var delay: Long = 0

    /**
     * Activity that every fragment, view and dialog here is built against. getInstance rebinds it
     * on each call, so it always holds the most recent caller's activity. Nearly every method
     * dereferences it with !!, so calling them before getInstance throws.
     */
    var mAct: CoordinatorActivity? = null

    /**
     * Stores the push id before delegating, so that a pushHistory feature opened by this run gets
     * it under the "pushID" argument. Everything else matches runFeature, including the 500 ms
     * gate.
     */
    fun runFeatureFromPush(manifest: MainManifestFeed?, featureObject: FeatureObject, currentDialog: Dialog?, pushID: String?) {
        this.pushID = pushID
        runFeature(manifest, featureObject, currentDialog)
    }

    /**
     * Builds the work as a Delegate and runs it at once when the gate allows. When
     * getFragmentFromFeature returns null (unknown type, null digest url, an external webview)
     * nothing is pushed, but the timestamp has still been updated. The currentDialog argument is
     * not read in this body.
     */
    fun runFeature(manifest: MainManifestFeed?, featureObject: FeatureObject, currentDialog: Dialog?) {
        val run = object : Delegate {
            override fun execute() {
                // The timestamp is taken before the fragment is built. A run that yields no
                // fragment therefore still blocks the next 500 ms of runs.
                delay = System.currentTimeMillis()
                val fragment = getFragmentFromFeature(featureObject, manifest, true)
                if (fragment != null) {
                    mAct!!.fragmentCoordinator.newFragment(fragment)
                }
            }
        }
        // Skip runs that come within 500 ms of the last one
        val currentTime = System.currentTimeMillis()
        // Example: the last accepted run was at 10 000 ms. A call at 10 300 gives 300, which is
        // not above 500, so it is skipped. A call at 10 600 gives 600 and runs. A gap of exactly
        // 500 is also skipped.
        if (currentTime - delay > 500) {
            run.execute()
        }
    }

    /**
     * True only when all three hold: the manifest is non-null, the feature's popupID is not
     * null-or-empty by the activity's check, and the manifest's popups map contains that id.
     * feature must not be null because of the !!, and mAct must already be bound.
     */
    fun hasValidPopup(manifest: MainManifestFeed?, feature: FeatureObject?) : Boolean {
        return manifest != null && !mAct!!.isNullOrEmpty(feature!!.popupID) && manifest.popups != null && manifest.popups!!.containsKey(feature.popupID!!)
    }
    /**
     * Returns the fragment for a feature, or null for a null feature, an unmatched type or the
     * early-exit cases below. The pin check runs before the type switch, so a pin-protected
     * feature never reaches its own type branch here. Most branches also pass the resolved popup,
     * the ad feed and the toolbar flag.
     */
    fun getFragmentFromFeature(featureObject: FeatureObject?, manifest: MainManifestFeed?, useToolbar: Boolean): BaseFragment? {
        if (featureObject == null) return null

        // The popup is resolved once, up front, and handed to whichever fragment is built. It is
        // null unless hasValidPopup confirms that the id exists in the manifest.
        val popup: PopupObject? 
        if (hasValidPopup(manifest, featureObject)) {
            popup = manifest!!.popups?.get(featureObject.popupID)
        } else {
            popup = null
        }
        val s = featureObject.subtypes ?: ArrayList()
        // The ArrayList constructor copies the list, so the args get their own list rather than
        // the featureObject's. A null subtypes list becomes an empty one, so the contains checks
        // below never need a null check.
        val subtypes = ArrayList(s)

        // Null when the manifest is null. Branches that pass it do not check it first.
        val adFeed = manifest?.adsFeed

        // Any feature with a non-empty pinID is wrapped in PinProtectedFeatureFragment, whatever
        // its type. When onReturn is true the wrapper is skipped and the type switch below builds
        // the fragment directly.
        if (!featureObject.pinID.isNullOrEmpty() && !featureObject.onReturn) {
            // Besides the pin settings, the wrapper receives the whole featureObject and the popup
            // alongside the usual title, feed and toolbar values.
            val args = OCVArgs(
                    SerialPair("title", featureObject.title),
                    SerialPair("analyticsID", featureObject.analyticsName),
                    SerialPair("subtypes", subtypes),
                    SerialPair("feed", featureObject.url),
                    SerialPair("rememberPin", featureObject.rememberPin),
                    SerialPair("pinID", featureObject.pinID),
                    SerialPair("toolbar", useToolbar),
                    SerialPair("adFeed", adFeed),
                    SerialPair("featureObject", featureObject),
                    SerialPair("popup", popup)
            )
            return PinProtectedFeatureFragment.newInstance(args, mAct!!)
        }

        // Each branch accepts either a type name or a numeric string for the same screen, and some
        // list several numeric strings. Any other value, including null, falls to the else branch
        // and yields null, so runFeature pushes nothing.
        when(featureObject.type) {
            "whereAmI", "7" -> {
                val args = OCVArgs(
                        SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return WhereAmIFragment.newInstance(mAct, args)
            }
            "digestFeature", "24" -> {
                // With no url there is nothing to show, so null is returned and runFeature opens
                // nothing.
                if (featureObject.url == null) return null
                else if (featureObject.url!!.startsWith("https://")) {
                    val args = OCVArgs(
                            SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("emptyDataTitle", featureObject.emptyDataTitle),
                            SerialPair("feed", featureObject.url),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("adFeed", adFeed),
                            SerialPair("popup", popup)
                    )
                    return SocialMediaComboFragment.newInstance(args, mAct!!)
                } else { // wrap the non-URL feed into a combo feed as JSON
                    // The non-URL value goes in as the feed's second constructor argument, with
                    // null first and the feature's detailButton third, so the fragment receives a
                    // whole combo feed object instead of a link.
                    val feed = SocialMediaComboFeed(null, featureObject.url,
                            featureObject.detailButton)
                    // A new Moshi instance is built on every call to this branch. Moshi consults
                    // adapters in the order they were added, so StringArrayListMoshiAdapter takes
                    // the types it handles before the reflective KotlinJsonAdapterFactory sees
                    // them.
                    val moshi = Moshi.Builder()
                            .add(StringArrayListMoshiAdapter())
                            .add(KotlinJsonAdapterFactory())
                            .build()
                    val jsonAdapter = moshi.adapter(SocialMediaComboFeed::class.java)
                    // The JSON string replaces the raw url under the same "feed" key.
                    // SocialMediaComboFragment therefore gets either a URL or serialized feed JSON
                    // under one key, depending on the prefix check above.
                    val json = jsonAdapter.toJson(feed)
                    val args = OCVArgs(
                            SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("emptyDataTitle", featureObject.emptyDataTitle),
                            SerialPair("feed", json),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("adFeed", adFeed),
                            SerialPair("popup", popup)
                    )
                    return SocialMediaComboFragment.newInstance(args, mAct!!)
                }
            }
            "ocvCalendar", "22" -> {
                // The manifest!! inside these args means this branch throws when the manifest is
                // null, unlike branches that read the manifest with ?.
                val args = OCVArgs(
                        SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("primaryColor", manifest!!.primaryHex),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup),
                        SerialPair("emptyDataTitle", featureObject.emptyDataTitle)
                )
                return CalendarFragment.newInstance(args, mAct!!)
            }
            "photoGallery", "26" -> {
                val args = OCVArgs(
                        SerialPair("title", featureObject.title),
                        SerialPair("analyticsId", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return GalleryFragment.newInstance(args, mAct!!)
            }
            "settings", "16" -> {
                // Every manifest value here is read with ?., so a null manifest gives null city,
                // vertical and icon settings instead of an exception.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("city", manifest?.defaultCity),
                        SerialPair("vertical", manifest?.vertical),
                        SerialPair("settingsIconPin", manifest?.settingsIconPin),
                        SerialPair("settingsIconFeature", manifest?.settingsIconFeature?.let { manifest.features[it] }),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return SettingsFragment.newInstance(args, mAct!!)
            }
            "fullSubmenu", "15", "25", "34", "46", "48" -> {
                // The submenu is looked up by the feature's submenuID, and both the manifest and
                // its submenus map must be non-null. An id with no entry passes a null submenu to
                // the fragment.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("submenu", manifest!!.submenus!![featureObject.submenuID]),
                        SerialPair("adFeed", adFeed),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("popup", popup)
                )
                return SubmenuFragment.newInstance(args, mAct!!)
            }
            "webview", "6" -> {
                // An "external" subtype sends the url to the activity's transactionCoordinator and
                // returns null, so no fragment is pushed, though the run still counts against the
                // 500 ms gate.
                if (subtypes.contains("external")) {
                    mAct!!.transactionCoordinator.openLink(featureObject.url)
                    return null
                } else {
                    val args = OCVArgs(SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("link", featureObject.url),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("adFeed", adFeed),
                            SerialPair("popup", popup)
                    )
                    return WebviewFragment.newInstance(args, mAct!!)
                }
            }
            "weather", "9" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("lat", manifest?.defaultLat),
                        SerialPair("lon", manifest?.defaultLong),
                        SerialPair("city", manifest?.defaultCity),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return WeatherFragment.newInstance(args, mAct!!)
            }
            "reminders", "45" -> {
                // The reminder detail gets only the title, analytics name, feed and ad feed. No
                // toolbar flag or popup is passed on this branch.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("adFeed", adFeed)
                )
                return ReminderDetailFragment.newInstance(args, mAct!!)
            }
            "assetTracker", "31" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return AssetTrackerFragment.newInstance(mAct, args)
            }
            "contact", "1" -> {
                // Layout flags are exclusive, and checks earlier in this chain win. For example,
                // subtypes ["singlePersonLayout", "directoryLayout"] give singlePerson = true and
                // directoryLayout = false. singleLocation beats all three others.
                val singleLocation = subtypes.contains("singleLocationLayout")
                val singlePerson = !singleLocation && subtypes.contains("singlePersonLayout")
                val directoryLayout = !singleLocation && !singlePerson && subtypes.contains("directoryLayout")
                val hasIconCardLayout = !singleLocation && !singlePerson && !directoryLayout && subtypes.contains("iconCardLayout")
                // Search is on unless "notSearchable" is present, so an empty subtypes list gives
                // a searchable contact list.
                val hasSearch = !subtypes.contains("notSearchable")
                val contains911 = subtypes.contains("911")

                // Either single layout opens SingleContactFragment. Everything else, including the
                // directory and icon card layouts, opens the list fragment, which also gets the
                // full subtypes and the iconCard flag. Both paths dereference the manifest with
                // !!.
                if (singleLocation || singlePerson) {
                    val args = OCVArgs(SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("feed", featureObject.url),
                            SerialPair("hasSearch", hasSearch),
                            SerialPair("911popup", contains911),
                            SerialPair("singleLocation", singleLocation),
                            SerialPair("singlePerson", singlePerson),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("appID", featureObject.appID),
                            SerialPair("adFeed", adFeed),
                            SerialPair("primaryColor", manifest!!.primaryHex),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("directory", directoryLayout),
                            SerialPair("popup", popup)
                    )
                    return SingleContactFragment.newInstance(args, mAct!!)
                } else {
                    val args = OCVArgs(SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("feed", featureObject.url),
                            SerialPair("hasSearch", hasSearch),
                            SerialPair("911popup", contains911),
                            SerialPair("subtypes", subtypes),
                            SerialPair("appID", featureObject.appID),
                            SerialPair("primaryColor", manifest!!.primaryHex),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("directory", directoryLayout),
                            SerialPair("adFeed", adFeed),
                            SerialPair("popup", popup),
                            SerialPair("iconCard", hasIconCardLayout)
                    )
                    return ContactsFragment.newInstance(args, mAct!!)
                }
            }
            "conferenceBooths", "43" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("subtypes", subtypes),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return BoothTrackerFragment.newInstance(mAct, args)
            }
            "pushHistory", "8" -> {
                // The title is the fixed text "Alert History", not the feature's title. pushID
                // comes from the field set by runFeatureFromPush and may be left over from an
                // earlier push run.
                val args = OCVArgs(SerialPair("title", "Alert History"),
                    SerialPair("toolbar", useToolbar),
                    SerialPair("adFeed", adFeed),
                    SerialPair("popup", popup),
                    SerialPair("pushID", pushID)
                )
                return PushHistoryFragment.newInstance(mAct, args)
            }
            "pdfViewer", "33" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsId", featureObject.analyticsName),
                        SerialPair("link", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return PDFViewerFragment.newInstance(args, mAct!!)
            }
            "notes", "23" -> {
                // Notes receive only title, analytics name and toolbar flag, with no feed, ad feed
                // or popup.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("toolbar", useToolbar)
                )
                return NotesFragment.newInstance(mAct, args)
            }
            "wellnessCheck", "50" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return WellnessCheckFragment.newInstance(args, mAct!!)
            }
            "page", "2" -> {
                // The "sheriffsWelcomeLayout" subtype picks the alternate page fragment. That path
                // passes no appID, while the default PageFragment gets the feature's appID.
                if (subtypes.contains("sheriffsWelcomeLayout")) {
                    val args = OCVArgs(SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("feed", featureObject.url),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("adFeed", adFeed),
                            SerialPair("popup", popup)
                    )
                    return PageSheriffFragment.newInstance(args, mAct!!)
                } else {
                    val args = OCVArgs(SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("feed", featureObject.url),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("appID", featureObject.appID),
                            SerialPair("adFeed", adFeed),
                            SerialPair("popup", popup)
                    )
                    return PageFragment.newInstance(args, mAct!!)
                }
            }
            "form", "5" -> {
                // Forms get no title argument, and the feature url is passed under "form" instead
                // of "feed".
                val args = OCVArgs(SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("subtypes", subtypes),
                        SerialPair("form", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return FormFragment.newInstance(args, mAct!!)
            }
            "blog", "0" -> {
                // Any one of the three news layout subtypes selects NewsBlogFragment. The else
                // path builds PaginatedBlogFragment and needs a non-null manifest, because it
                // reads primaryHex, xAPIKey and blogDisclaimer through manifest!!.
                return if (subtypes.contains("newsLayout1") ||
                        subtypes.contains("newsLayout2") ||
                        subtypes.contains("newsLayout3")) {
                    val args = OCVArgs(SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("feed", featureObject.url),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("appID", featureObject.appID),
                            SerialPair("subtypes", subtypes),
                            SerialPair("blogDisclaimer", manifest?.blogDisclaimer),
                            SerialPair("formAutofillFieldID", featureObject.formAutofillFieldID),
                            SerialPair("adFeed", adFeed),
                            SerialPair("detailButton", featureObject.detailButton),
                            SerialPair("popup", popup)
                    )
                    NewsBlogFragment.newInstance(mAct, args)
                } else {
                    val args = OCVArgs(SerialPair("title", featureObject.title),
                            SerialPair("analyticsID", featureObject.analyticsName),
                            SerialPair("feed", featureObject.url),
                            SerialPair("subtypes", subtypes),
                            SerialPair("emptyDataTitle", featureObject.emptyDataTitle),
                            SerialPair("detailButton", featureObject.detailButton),
                            SerialPair("appID", featureObject.appID),
                            SerialPair("toolbar", useToolbar),
                            SerialPair("primaryHex", manifest!!.primaryHex),
                            SerialPair("apiKey", manifest.xAPIKey),
                            SerialPair("blogDisclaimer", manifest.blogDisclaimer),
                            SerialPair("formDetailID", featureObject.formDetailID),
                            SerialPair("formAutofillFieldID", featureObject.formAutofillFieldID),
                            SerialPair("formAnalyticsID", featureObject.formAnalyticsID),
                            SerialPair("adFeed", adFeed),
                            SerialPair("popup", popup)
                    )
                    PaginatedBlogFragment.newInstance(args, mAct!!)
                }
            }
            "map", "4" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("subtypes", subtypes),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return MapFragment2.newInstance(args, mAct!!)
            }
            "googleCalendar", "10" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("emptyDataTitle", featureObject.emptyDataTitle),
                        SerialPair("popup", popup)
                )
                return GCalendarFragment.newInstance(mAct, args)
            }
            "emergencyInfo", "52" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return EmergencyInfoFragment.newInstance(args, mAct!!)
            }
            "apprissVine", "49" -> {
                // The subtype list is passed under the singular key "subtype" here, along with the
                // manifest's API key and stage setting, both read with ?.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("subtype", subtypes),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("apiKey", manifest?.xAPIKey),
                        SerialPair("appID", featureObject.appID),
                        SerialPair("apprissStage", manifest?.apprissStage),
                        SerialPair("popup", popup)
                )
                return ApprissVineSearchFragment.newInstance(args, mAct!!)
            }
            "surveyQuiz", "44" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("subtypes", subtypes),
                        SerialPair("feed", featureObject.url),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return SurveyQuizFragment.newInstance(args, mAct!!)
            }
            "cprAndChoking", "32" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsId", featureObject.analyticsName),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return CPRFragment.newInstance(mAct, args)
            }
            "vendorScanner", "56" -> {
                // The whole manifest object is passed, not only selected fields, so the fragment
                // can read any manifest value it needs.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("manifest", manifest),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return VendorScannerFragment.newInstance(args, mAct!!)
            }
            "featureToggle", "60" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("subtypes", subtypes),
                        SerialPair("appID", featureObject.appID),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return FeatureToggleFragment.newInstance(args, mAct!!)
            }
            "sexOffenders", "14" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("subtypes", subtypes),
                        SerialPair("formDetailID", featureObject.formDetailID),
                        SerialPair("formAutofillFieldId", featureObject.formAutofillFieldID),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("emptyDataTitle", featureObject.emptyDataTitle),
                        SerialPair("popup", popup)
                )
                return SexOffendersFragment.newInstance(args, mAct!!)
            }
            "socialMedia", "3", "47" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("emptyDataTitle", featureObject.emptyDataTitle),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return SocialMediaComboFragment.newInstance(args, mAct!!)
            }
            "narcanGuide", "54" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("manifest", manifest),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return NarcanFragment.newInstance(args, mAct!!)
            }
            "preparedness", "51" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("apiKey", manifest?.xAPIKey),
                        SerialPair("appID", featureObject.appID),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return PreparednessFragment.newInstance(args, mAct!!)
            }
            "faqFeature", "35" -> {
                // The manifest!! used for the API key makes this branch throw on a null manifest.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("appID", featureObject.appID),
                        SerialPair("feed", featureObject.url),
                        SerialPair("subtypes", subtypes),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("apiKey", manifest!!.xAPIKey),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return FAQFragment.newInstance(mAct!!, args)
            }
            "manifestMenu", "53" -> {
                // The feature url is passed as "manifestKey", so ManifestFragment is given a
                // manifest key rather than a feed link, and no title is passed.
                val args = OCVArgs(SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("manifestKey", featureObject.url),
                        SerialPair("popup", popup)
                )
                return ManifestFragment.newInstance(mAct, args)
            }
            "bloodPressureChecker", "59" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("subtypes", subtypes),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return BloodPressureFragment.newInstance(args, mAct!!)
            }
            "newChecklist", "58" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("subtypes", subtypes),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return NewChecklistFragment.newInstance(args, mAct!!)
            }
            "fullPagePush", "41" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("feed", featureObject.url),
                        SerialPair("subtypes", subtypes),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return Push3FullPageFragment.newInstance(args, mAct!!)
            }
            "checklist", "40" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("subtypes", subtypes),
                        SerialPair("feed", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return OCVChecklistFragment.newInstance(args, mAct!!)
            }
            "qrReader", "38" -> {
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("subtypes", subtypes),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup)
                )
                return QRReaderFragment.newInstance(mAct!!, args)
            }
            "youtubePlaylist", "37" -> {
                // The feature url is passed as "playlistId", so for this type the url field
                // carries an identifier, not a link.
                val args = OCVArgs(SerialPair("title", featureObject.title),
                        SerialPair("analyticsID", featureObject.analyticsName),
                        SerialPair("playlistId", featureObject.url),
                        SerialPair("toolbar", useToolbar),
                        SerialPair("adFeed", adFeed),
                        SerialPair("popup", popup))
                return YouTubePlaylistFragment.newInstance(mAct, args)
            }
            else -> return null
        }
    }


    /**
     * Pops the top dialog and makes the new top the current one. Example: with stack [A, B] and B
     * on top, B is popped and currentDialog becomes A. Popping the last entry sets currentDialog
     * to null, and an empty stack is left untouched.
     */
    private fun updateDialogStack() {
        if (OCVDialog.dialogs.size > 0) {
            OCVDialog.dialogs.pop()
            if (OCVDialog.dialogs.size > 0) {
                OCVDialog.currentDialog = OCVDialog.dialogs.peek()
            } else {
                OCVDialog.currentDialog = null
            }
        }
    }

    @JvmOverloads
    fun buildSubmenu(layout: ViewGroup, manifest: MainManifestFeed?, submenu: SubmenuObject?, isBottomFull: Boolean = false) {
        buildSubmenu(layout, manifest, submenu, isBottomFull, true)
    }



    /**
     * Appends the submenu's views to layout in a fixed order: background color, header image,
     * header text, the foobar bar, the header block, the item list or grid, then the footer image.
     * In a vertical LinearLayout that order is the top-to-bottom order on screen. A null submenu
     * adds nothing.
     */
    fun buildSubmenu(layout: ViewGroup, manifest: MainManifestFeed?, submenu: SubmenuObject?, isBottomFull: Boolean, isRounded: Boolean) {

        if (submenu == null) return

        // A color string that Color.parseColor cannot read throws IllegalArgumentException here.
        // Only a null-or-empty bgHex falls back to the almostwhite resource color.
        if (!mAct!!.isNullOrEmpty(submenu.bgHex)) {
            layout.setBackgroundColor(Color.parseColor(submenu.bgHex))
        } else {
            layout.setBackgroundColor(mAct!!.resources.getColor(R.color.almostwhite))
        }

        // maxHeight only takes effect when adjustViewBounds is true, so both are set. A tall
        // header image is capped at getDP(100) while keeping its aspect ratio.
        if (!mAct!!.isNullOrEmpty(submenu.headerImageURL)) {
            val iv = ImageView(mAct)
            iv.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            iv.maxHeight = mAct!!.getDP(100)
            iv.adjustViewBounds = true
            iv.id = View.generateViewId()

            Glide.with(mAct!!).load(submenu.headerImageURL).into(iv)
            layout.addView(iv)
        }

        if (!mAct!!.isNullOrEmpty(submenu.headerText)) {
            val header = TextView(mAct)
            header.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            header.text = submenu.headerText
            header.setPadding(mAct!!.getDP(10), mAct!!.getDP(10), mAct!!.getDP(10), mAct!!.getDP(10))
            // The text color comes from submenu.textHex with no fallback, so a value parseColor
            // rejects throws here.
            header.setTextColor(Color.parseColor(submenu.textHex))
            layout.addView(header)
        }

        if (submenu.foobar != null) {
            // The layout is inflated without a parent, so its root layout attributes are not
            // applied until it is added to layout at the end of this block.
            val foobarView = LayoutInflater.from(mAct).inflate(R.layout.foobar, null, false)
            val foobarRoot = foobarView as RelativeLayout

            val foobar = submenu.foobar

            // The alpha string is parsed as a float fraction and scaled to 0–255. For example,
            // "0.5" gives 255 × 0.5 = 127.5, truncated to 127. A non-numeric string makes
            // Float.valueOf throw NumberFormatException.
            val colorHex = Color.parseColor(foobar.backgroundColor)
            val alpha: Float = java.lang.Float.valueOf(foobar.alpha)
            foobarRoot.setBackgroundColor(ColorUtils.setAlphaComponent(colorHex, (255 * alpha).toInt()))

            val topLine = foobarRoot.findViewById<TextView>(R.id.foobar_title)
            val bottomLine = foobarRoot.findViewById<TextView>(R.id.foobar_subtitle)

            // Check number of lines
            if (foobar.numLines == "0" || foobar.numLines == "zero") {
                // "0" or "zero" hides the text container and both lines, leaving only icons. Any
                // value other than the zero and one spellings leaves both lines visible.
                foobarRoot.findViewById<View>(R.id.foobar_text).visibility = View.GONE
                topLine.visibility = View.GONE
                bottomLine.visibility = View.GONE
                topLine.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                // Uniform autosizing between 16 and 20 sp in steps of 2 lets the top line use 16,
                // 18 or 20 sp, whichever fits.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(topLine, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP)
            } else if (foobar.numLines == "1" || foobar.numLines == "one") {
                // With one line the bottom line is hidden and the top line is stretched to fill
                // the text area, using the same autosize range.
                bottomLine.visibility = View.GONE
                topLine.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(topLine, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP)
            }

            topLine.text = foobar.topLineText
            // A color that fails to parse is logged and the top line keeps its layout color
            // instead of the exception escaping.
            try { topLine.setTextColor(Color.parseColor(foobar.topLineTextColor)) }
            catch (e: Exception) { Log.e("ManifestActionRunner", "Error setting Submenu TopLine's text color: $e") }

            // The font weight is applied only when an alignment is given. Bold needs the exact
            // value "bold". An alignment other than center, left or right changes the typeface but
            // leaves gravity as it was.
            if (foobar.topLineTextAlignment != null) {
                val fontType: Int = if (foobar.topLineFont == "bold") { Typeface.BOLD }
                else { Typeface.NORMAL }
                topLine.setTypeface(null, fontType)
                when (foobar.topLineTextAlignment) {
                    "center" -> topLine.gravity = Gravity.CENTER
                    "left" -> topLine.gravity = Gravity.LEFT
                    "right" -> topLine.gravity = Gravity.RIGHT
                }
            }

            bottomLine.text = foobar.bottomLineText
            // A bad bottom-line color is dropped without logging, and the line keeps its layout
            // color.
            try { bottomLine.setTextColor(Color.parseColor(foobar.bottomLineTextColor)) }
            catch (e: Exception) { }

            if (foobar.bottomLineTextAlignment != null) {
                val fontType: Int = if (foobar.bottomLineFont == "bold") { Typeface.BOLD }
                else { Typeface.NORMAL }
                // The light sans-serif family is the base, and the bold-or-normal style is applied
                // on top of it.
                bottomLine.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), fontType)
                when (foobar.bottomLineTextAlignment) {
                    "center" -> bottomLine.gravity = Gravity.CENTER
                    "left" -> bottomLine.gravity = Gravity.LEFT
                    "right" -> bottomLine.gravity = Gravity.RIGHT
                }
            }

            // The left slot takes three kinds of value: "settings" (built-in icon that opens
            // settings), "weather" (a WeatherWidget placed over the slot), or anything else, which
            // is handed to Glide as an image source. An empty value leaves the slot INVISIBLE, so
            // it still takes up space.
            val leftIV = foobarRoot.findViewById<ImageView>(R.id.foobar_left_icon)
            if (mAct!!.isNullOrEmpty(foobar.leftIcon)) {
                leftIV.visibility = View.INVISIBLE
            } else {
                if (foobar.leftIcon == "settings") {
                    leftIV.setImageDrawable(ContextCompat.getDrawable(mAct!!, R.drawable.settings))
                    leftIV.setOnClickListener({openSettings(manifest)})
                } else if (foobar.leftIcon == "weather") {
                    // The weather widget needs a non-null manifest for its nav bar flag. It is
                    // added straight to the bar's RelativeLayout at the parent start, getDP(50)
                    // tall, and the icon slot is hidden but keeps its space.
                    val weatherWidget = WeatherWidget(mAct, foobar.backgroundColor, manifest!!.iOSShowNavBar)
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct!!.getDP(50))
                    params.setMargins(mAct!!.getDP(4), 0, mAct!!.getDP(4), 0)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START)
                    weatherWidget.layoutParams = params
                    foobarRoot.addView(weatherWidget)

                    leftIV.visibility = View.INVISIBLE
                } else {
                    Glide.with(mAct!!).load(foobar.leftIcon).into(leftIV)
                }
            }

            // Same three cases as the left slot. Here the settings icon is tinted with the top
            // line's text color, and the weather widget is getDP(40) tall, aligned right and
            // centered vertically.
            val rightIV = foobarRoot.findViewById<ImageView>(R.id.foobar_right_icon)
            if (mAct!!.isNullOrEmpty(foobar.rightIcon)) {
                rightIV.visibility = View.INVISIBLE
            } else {
                if (foobar.rightIcon == "settings") {
                    rightIV.setImageDrawable(ContextCompat.getDrawable(mAct!!, R.drawable.settings))
                    rightIV.setColorFilter(Color.parseColor(foobar.topLineTextColor))
                    rightIV.setOnClickListener({openSettings(manifest)})
                } else if (foobar.rightIcon == "weather") {
                    val weatherWidget = WeatherWidget(mAct, foobar.backgroundColor, manifest!!.iOSShowNavBar)
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct!!.getDP(40))
                    params.setMargins(mAct!!.getDP(4), mAct!!.getDP(4), mAct!!.getDP(4), mAct!!.getDP(4))
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    params.addRule(RelativeLayout.CENTER_VERTICAL)
                    weatherWidget.layoutParams = params

                    rightIV.visibility = View.INVISIBLE
                    foobarRoot.addView(weatherWidget)
                } else {
                    Glide.with(mAct!!).load(foobar.rightIcon).into(rightIV)
                }
            }

            // Unlike the side slots, an empty center icon is GONE, so it takes no space. A set
            // value is made VISIBLE explicitly.
            val centerIV = foobarRoot.findViewById<ImageView>(R.id.foobar_center_icon)
            if (mAct!!.isNullOrEmpty(foobar.centerIcon)) {
                centerIV.visibility = View.GONE
            } else {
                centerIV.visibility = View.VISIBLE
                if (foobar.centerIcon == "settings") {
                    centerIV.setImageDrawable(ContextCompat.getDrawable(mAct!!, R.drawable.settings))
                    centerIV.setColorFilter(Color.parseColor(foobar.topLineTextColor))
                    centerIV.setOnClickListener({openSettings(manifest)})
                } else {
                    Glide.with(mAct!!).load(foobar.centerIcon).into(centerIV)
                }
            }

            // The bar is added only after all its children are configured, so it sits below any
            // header image or text added earlier.
            layout.addView(foobarRoot)
        }

        // The header block is built on every call but added only when at least one of image, title
        // or subtitle is present, tracked by hasHeader.
        val header = LinearLayout(mAct)
        var hasHeader = false
        if (submenu.header?.imageURL != null) {
            hasHeader = true
            val iv = ImageView(mAct)
            iv.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            iv.maxHeight = mAct!!.getDP(100)
            iv.id = View.generateViewId()

            // The earlier null check on submenu.header?.imageURL lets the compiler treat header as
            // non-null here.
            Glide.with(mAct!!).load(submenu.header.imageURL).into(iv)
            header.addView(iv)
        }
        if (submenu.header?.title != null) {
            hasHeader = true

            val headerText = TextView(mAct)
            headerText.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            headerText.text = submenu.header.title
            headerText.setPadding(mAct!!.getDP(10), mAct!!.getDP(10), mAct!!.getDP(10), mAct!!.getDP(10))
            headerText.setTextColor(Color.parseColor(submenu.textHex))
            header.addView(headerText)
        }
        if (submenu.header?.subtitle != null) {
            hasHeader = true
            val subHeader = TextView(mAct)
            subHeader.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            subHeader.text = submenu.header.subtitle
            subHeader.setPadding(mAct!!.getDP(10), mAct!!.getDP(10), mAct!!.getDP(10), mAct!!.getDP(10))
            subHeader.setTextColor(Color.parseColor(submenu.textHex))
            header.addView(subHeader)
        }
        // The vertical orientation, margins and rounded background are applied only when the block
        // has content, so an empty submenu header leaves no gap.
        if (hasHeader) {
            header.orientation = LinearLayout.VERTICAL
            val headerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            headerParams.setMargins(mAct!!.getDP(10), 0, mAct!!.getDP(10), mAct!!.getDP(10))
            header.layoutParams = headerParams
            header.setPadding(0, 0, 0, mAct!!.getDP(10))
            header.background = ContextCompat.getDrawable(mAct!!, R.drawable.rounded_almostwhite_bottom)
            // An empty buttonHex tints the header with the app color through the activity. Any
            // other value is parsed and must be a valid color.
            if (submenu.buttonHex != "") {
                header.backgroundTintList = ColorStateList.valueOf(Color.parseColor(submenu.buttonHex))
            } else {
                mAct!!.updateBGToAppColor(header)
            }
            layout.addView(header)
        }

        // Menu type "0" builds a vertical list of ListBar rows. Every other menu type, including
        // "1", takes the grid branch below.
        if (submenu.menuType == "0") {
            val wrapper = LinearLayout(mAct)
            wrapper.layoutParams =  LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            wrapper.orientation = LinearLayout.VERTICAL
            layout.addView(wrapper)
            // Each item string is a key into manifest.features, and the manifest must be non-null.
            // The index from forEachIndexed is not used.
            submenu.items.forEachIndexed { _, s ->
                val feature = manifest!!.features[s]

                // Items whose feature type is "60" become plain labels with no click action. The
                // margins are raw pixel values, not getDP sizes.
                if (feature != null && feature.type == "60") {
                    // Feature toggle entries are shown as plain labels
                    val toggle = TextView(mAct)
                    val textParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    textParam.setMargins(25, 30, 0, 30)
                    toggle.layoutParams = textParam
                    toggle.text = feature.title

                    wrapper.addView(toggle)

                    // Returning from the lambda label skips to the next item, so toggle labels get
                    // no button and no separator.
                    return@forEachIndexed
                }
                val button: ListBar

                // A key missing from manifest.features passes the type check above with feature
                // null and then throws at this !!, so every listed item must exist in the features
                // map.
                if (!mAct!!.isNullOrEmpty(feature!!.imageURL)) {
                    button = ListBar(mAct, feature.title, feature.imageURL,
                            submenu.textHex, submenu.textHex,
                            Delegate() {
                                OCVDialog.dismiss()
                                updateDialogStack()
                                getInstance(mAct)!!.runFeature(manifest, feature, OCVDialog.currentDialog)
                            }, !isBottomFull, isRounded, submenu.buttonHex)
                } else if (!mAct!!.isNullOrEmpty((feature.image))) {
                    // An image name (not a URL) is resolved through
                    // ManifestResourceRunner.getMenuIcon. isBottomFull reaches ListBar only as its
                    // negation, in the same argument position as in the other branches.
                    if (isBottomFull) {
                        button = ListBar(mAct, feature.title,
                                ManifestResourceRunner.getInstance(mAct!!)?.getMenuIcon(feature.image),
                                submenu.textHex, submenu.textHex,
                                Delegate() {
                                    OCVDialog.dismiss()
                                    updateDialogStack()
                                    getInstance(mAct)!!.runFeature(manifest, feature, OCVDialog.currentDialog)
                                }, !isBottomFull, isRounded, submenu.buttonHex)

                    } else {
                        button = ListBar(mAct, feature.title,
                                ManifestResourceRunner.getInstance(mAct!!)?.getMenuIcon(feature.image),
                                submenu.textHex, submenu.textHex,
                                Delegate() {
                                    OCVDialog.dismiss()
                                    updateDialogStack()
                                    getInstance(mAct)!!.runFeature(manifest, feature, OCVDialog.currentDialog)
                                }, !isBottomFull, isRounded, submenu.buttonHex)
                    }
                } else {
                    button = ListBar(mAct, feature.title, submenu.textHex, submenu.textHex,
                            Delegate() {
                                OCVDialog.dismiss()
                                updateDialogStack()
                                getInstance(mAct)!!.runFeature(manifest, feature, OCVDialog.currentDialog)
                            }, !isBottomFull, isRounded, submenu.buttonHex)
                }

                // As with the header, an empty buttonHex uses the app color. Otherwise each row is
                // tinted with the parsed color.
                if (submenu.buttonHex != "") {
                    button.backgroundTintList = ColorStateList.valueOf(Color.parseColor(submenu.buttonHex))
                } else {
                    mAct!!.updateBGToAppColor(button)
                }

                wrapper.addView(button)

                // Separators are drawn only for non-rounded rows. They are getDP(2) tall, and
                // their color is chosen in order: the submenu's separatorHex, then the manifest's
                // type0SeparatorHex, then the manifest's primaryHex.
                if (!isRounded) {
                    val view = View(mAct)
                    view.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct!!.getDP(2))
                    if (!mAct!!.isNullOrEmpty(submenu.separatorHex)) {
                        view.setBackgroundColor(Color.parseColor(submenu.separatorHex))
                    } else if (!mAct!!.isNullOrEmpty(manifest.type0SeparatorHex)) {
                        view.setBackgroundColor(Color.parseColor(manifest.type0SeparatorHex))
                    } else {
                        view.setBackgroundColor(Color.parseColor(manifest.primaryHex))
                    }
                    wrapper.addView(view)
                }
            }

            // For bottom-full menus, every child that contains a list_item_text view has its text
            // centered. Toggle labels and separators have no such view and are skipped.
            if (isBottomFull) {
                for (i in 0 until wrapper.childCount) {
                    val curView = wrapper.getChildAt(i)
                    if (curView.findViewById<View?>(R.id.list_item_text) != null) {
                        curView.findViewById<View>(R.id.list_item_text).textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                }
            }
        } else { // buttons, three per row
            // Grid layout: rows of up to three CircleViews, each row a horizontal LinearLayout
            // with weightSum 3 stacked in wrapper.
            val wrapper = LinearLayout(mAct)
            wrapper.layoutParams =  LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            wrapper.orientation = LinearLayout.VERTICAL
            layout.addView(wrapper)

            var localWrapper = LinearLayout(mAct)
            localWrapper.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            localWrapper.gravity = Gravity.CENTER
            localWrapper.orientation = LinearLayout.HORIZONTAL
            // The row is captured in its own val because localWrapper is reassigned for later
            // rows, and each listener must resize the row it was attached to.
            val firstRow = localWrapper
            localWrapper.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Keep the row as tall as one button is wide
                    firstRow.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The listener removes itself first, so it runs on the first layout pass only.
                    // With a layout 1080 px wide, the row becomes 1080 / 3 = 360 px tall, matching
                    // one button's width. A later width change does not resize it.
                    firstRow.layoutParams.height = layout.width / 3
                    firstRow.requestLayout()
                }
            })

            localWrapper.weightSum = 3F
            var counter = 0
            // The counter closes a row when the fourth item arrives. Example with 7 items: items
            // 1–3 fill row one; item 4 pushes counter to 4, row one is added and a new row starts
            // at counter 1; items 4–6 fill row two; item 7 starts row three, which is added after
            // the loop.
            submenu.items.forEach {s ->
                val feature = manifest!!.features[s]
                counter++
                if (counter > 3) {
                    wrapper.addView(localWrapper)
                    localWrapper = LinearLayout(mAct)
                    localWrapper.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                    localWrapper.orientation = LinearLayout.HORIZONTAL
                    localWrapper.weightSum = 3F
                    localWrapper.gravity = Gravity.CENTER
                    val row = localWrapper
                    localWrapper.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Keep the row as tall as one button is wide
                            row.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            row.layoutParams.height = layout.width / 3
                            row.requestLayout()
                        }
                    })
                    counter = 1
                }
                // After the reset above, the counter is always 1 to 3 here, so every item gets a
                // button.
                if (counter <= 3) {
                    // A feature with no image name gets a CircleView loaded from imageURL.
                    // Otherwise the icon comes from ManifestResourceRunner. A missing feature key
                    // throws at feature!!.
                    val button = if (mAct!!.isNullOrEmpty(feature!!.image)) {
                        CircleView(mAct, feature.title, submenu.textHex,
                                if (mAct!!.isNullOrEmpty(feature.textHex)) submenu.textHex else feature.textHex,
                                feature.imageURL, Delegate() {
                                    // The grid delegate dismisses the dialog and runs the feature
                                    // through a freshly bound instance, the same as the list rows
                                    // minus the stack pop.
                                    OCVDialog.dismiss()
                                    getInstance(mAct)!!.runFeature(manifest, feature, OCVDialog.currentDialog)
                                }, submenu.menuType == "1")
                    } else {
                        CircleView(mAct, feature.title, submenu.textHex,
                                if (mAct!!.isNullOrEmpty(feature.textHex)) submenu.textHex else feature.textHex,
                                ManifestResourceRunner.getInstance(mAct!!)?.getMenuIcon(feature.image),
                                Delegate() {
                                    OCVDialog.dismiss()
                                    getInstance(mAct)!!.runFeature(manifest, feature, OCVDialog.currentDialog)
                                }, submenu.menuType == "1")
                    }
                    // Zero width with weight 1 out of weightSum 3 gives each button one third of
                    // the row. A row with fewer than three buttons keeps that width and is
                    // centered by the row's gravity.
                    button.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F)
                    localWrapper.addView(button)
                }
            }

            // The last row is added after the loop, holding one to three buttons. With no items at
            // all, the empty first row is still added.
            wrapper.addView(localWrapper)
        }

        // The footer image is added last, after the items. Its layout params carry an
        // ALIGN_PARENT_BOTTOM rule and centered scaling.
        if (!mAct!!.isNullOrEmpty(submenu.footerImageURL)) {
            val footer = ImageView(mAct)
            footer.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            (footer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            footer.scaleType = ImageView.ScaleType.CENTER
            footer.id = View.generateViewId()
            Glide.with(mAct!!).load(submenu.footerImageURL).into(footer)
            layout.addView(footer)
        }

    }

    /**
     * Shorthand for presentSubmenu with type "bottom", which shows the submenu in a bottom dialog
     * without rounded rows.
     */
    fun presentBottomSubmenu(manifest: MainManifestFeed?, featureObject: FeatureObject?) {
        presentSubmenu(manifest, featureObject, "bottom")
    }

    /**
     * Shows a feature's submenu in a dialog. type "fullScreen" or "bottom" uses a bottom dialog,
     * and any other value, including the default "normal", uses a standard dialog. featureObject
     * must be non-null.
     */
    @JvmOverloads
    fun presentSubmenu(manifest: MainManifestFeed?, featureObject: FeatureObject?, type: String = "normal") {
        // submenu is null when the manifest or its submenus map is null, but the submenu!! further
        // down then throws. A missing id also leaves it null.
        val submenu : SubmenuObject? = if (manifest != null && manifest.submenus != null) manifest.submenus!![featureObject!!.submenuID] else null
        val rl = RelativeLayout(mAct)

        rl.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

        // The background image is the first child, so it draws beneath the scroll view added after
        // it.
        val submenuBackground = ImageView(mAct)
        submenuBackground.scaleType = ImageView.ScaleType.CENTER_CROP
        rl.addView(submenuBackground)

        if (!mAct!!.isNullOrEmpty(submenu?.bgHex)) {
            rl.setBackgroundColor(Color.parseColor(submenu?.bgHex))
        }
        if (!mAct!!.isNullOrEmpty(submenu?.imageURL)) {
            Glide.with(mAct!!).load(submenu?.imageURL).into(submenuBackground)
        }
        if (!mAct!!.isNullOrEmpty(submenu?.imageAlpha)) {
            try {
                // The alpha fraction is scaled to 0–255. For example, "0.8" gives 255 × 0.8 = 204.
                // A value that cannot be parsed as a double is logged, and the image keeps full
                // opacity.
                submenuBackground.imageAlpha = (255.0 * submenu?.imageAlpha!!.toDouble()).toInt()
            } catch (e : Exception) {
                OCVLog.e("OCV - Error", "Submenu background alpha is not a valid float")
            }
        }

        val scrollView = ScrollView(mAct)
        // Full-screen menus fill the parent and fade the scroll edges over getDP(20). Other menus
        // wrap their content height.
        if (type == "fullScreen") {
            scrollView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scrollView.isVerticalFadingEdgeEnabled = true
            scrollView.setFadingEdgeLength(mAct!!.getDP(20))
        } else {
            scrollView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        }
        // The scroll view needs a generated id before the background can anchor to it with
        // ALIGN_BOTTOM.
        scrollView.id = View.generateViewId()
        submenuBackground.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rl.addView(scrollView)
        (submenuBackground.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
        (submenuBackground.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_BOTTOM, scrollView.id)
        val layout = LinearLayout(mAct)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        scrollView.addView(layout)

        val isFullScreen =		if (type == "fullScreen") true else false

        // Title bar colors fall back to the activity's nav bar colors when the submenu gives none.
        // A given value must parse as a color.
        val bgHex = if (submenu!!.titleBgHex != null) Color.parseColor(submenu.titleBgHex) else mAct!!.getNavBarColor()
        val textHex = if (submenu.titleTextHex != null) Color.parseColor(submenu.titleTextHex) else mAct!!.getNavBarTextColor()

        // isRounded follows isFullScreen, so full-screen menus get rounded rows and bottom menus
        // get square rows with separators.
        if (type == "fullScreen" || type == "bottom") {
            buildSubmenu(layout, manifest, submenu, false, isFullScreen)
            // A menu icon is passed to the bottom dialog only when the feature's subtypes list is
            // non-null. Otherwise the dialog gets null for the icon.
            if (featureObject!!.subtypes != null) {
                OCVDialog.createBottomDialog(mAct,
                        featureObject.title,
                        rl,
                        ManifestResourceRunner.getInstance(mAct!!)?.getMenuIcon(featureObject.image),
                        bgHex,
                        textHex)
            } else {
                OCVDialog.createBottomDialog(mAct,
                        featureObject.title,
                        rl,
                        null,
                        bgHex,
                        textHex)
            }
        } else {
            // The four-argument call goes through the overload, so normal dialogs always get
            // rounded rows.
            buildSubmenu(layout, manifest, submenu, false)
            OCVDialog.createDialog(mAct, featureObject!!.title, rl, bgHex, textHex)
        }
    }



    /**
     * Pushes a SettingsFragment with empty OCVArgs, so no title, city, icons or popup reach it,
     * unlike the "settings" feature type. The manifest argument is not read.
     */
    private fun openSettings(manifest: MainManifestFeed?) {
        val fragmentCoordinator = mAct!!.fragmentCoordinator
        val args = OCVArgs()
        fragmentCoordinator.newFragment(SettingsFragment.newInstance(args, mAct!!))
    }

    /**
     * Builds a popup dialog from the feature_dialog layout. Each of description, call, email and
     * website is shown only when its value is not the empty string, followed by one button per
     * listed feature. The finished view goes to OCVDialog.createDialog with the popup title.
     */
    fun handlePopup (popup: PopupObject) {
        val dialogLayout = LayoutInflater.from(mAct).inflate(R.layout.feature_dialog, null, false)
        val dialogRoot = dialogLayout as ScrollView
        val dialogDescription = dialogRoot.findViewById<TextView>(R.id.feature_dialog_description)
        // Only an exact empty string hides a field, so each value must be non-null for the checks
        // below to choose a branch.
        if (popup.popupDesc != "") {
            dialogDescription.text = popup.popupDesc
        } else {
            dialogDescription.visibility = View.GONE
        }
        val dialogCall = dialogRoot.findViewById<Button>(R.id.feature_dialog_call)
        if (popup.popupCall != "") {
            // Each action button shows a fixed label prefix plus the value. On click it runs a
            // SocialMediaDelegate with the matching action kind: "phone", "email" or "website".
            dialogCall.text = "Call: " + popup.popupCall
            dialogCall.setOnClickListener {
                SocialMediaDelegate(mAct, "phone", "Feature Dialog Call", popup.popupCall).execute()
            }
        } else {
            dialogCall.visibility = View.GONE
        }
        val dialogEmail = dialogRoot.findViewById<Button>(R.id.feature_dialog_email)
        if (popup.popupEmail != "") {
            dialogEmail.text = "Email: " + popup.popupEmail
            dialogEmail.setOnClickListener{
                SocialMediaDelegate(mAct, "email", "Feature Dialog Email", popup.popupEmail).execute()
            }
        } else {
            dialogEmail.visibility = View.GONE
        }
        val dialogWebsite = dialogRoot.findViewById<Button>(R.id.feature_dialog_website)
        if (popup.popupWebsite != "") {
            dialogWebsite.text = "Website: " + popup.popupWebsite
            dialogWebsite.setOnClickListener {
                SocialMediaDelegate(mAct, "website", "Feature Dialog Website", popup.popupWebsite).execute()
            }
        } else {
            dialogWebsite.visibility = View.GONE
        }

        // Loop for buttons
        val manifest = (mAct as ManifestActivity?)!!.manifest
        // Feature buttons read the manifest by casting mAct to ManifestActivity, so this method
        // throws ClassCastException when the bound activity is any other CoordinatorActivity.
        val dialogFeaturesLayoutRoot = dialogRoot.findViewById<LinearLayout>(R.id.linearRoot)
        // Items are shown only when the list is non-null, non-empty and its first entry is not an
        // empty string. A list whose first entry is empty adds no buttons at all.
        if (popup.items != null && popup.items.isNotEmpty() && popup.items[0] != "") {
            for (s in popup.items) {
                val button = LayoutInflater.from(mAct).inflate(R.layout.popup_item_button, null) as Button
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // setMargins takes pixels, so these are 10 raw pixels on each side, not getDP
                // values.
                params.setMargins(10, 10, 10, 10)
                button.layoutParams = params
                // Each item is a key into manifest.features, and a missing key throws at the !!.
                button.text = manifest.features[s]!!.title
                button.setOnClickListener {
                    OCVDialog.dismiss()
                    // Runs through the activity's registered actionRunner, which getInstance sets
                    // to this instance. The same 500 ms gate applies.
                    mAct!!.fragmentCoordinator.actionRunner.runFeature(manifest, manifest.features[s], OCVDialog.currentDialog)
                }

                dialogFeaturesLayoutRoot.addView(button)
            }
        }

        OCVDialog.createDialog(mAct, popup.popupTitle, dialogRoot)

    }

    /**
     * Extensions with a null key throw at the !!. A repeated key overwrites the earlier entry.
     */
    fun addExtension(extension: Extension) {
        extensions[extension.key!!] = extension
    }

    /**
     * Coordinator entry point. The Serializable is cast to MainManifestFeed?, so null passes and
     * any other type throws ClassCastException.
     */
    override fun runFeature(data: Serializable?, featureObject: FeatureObject, currentDialog: Dialog?) {
        this.runFeature(data as MainManifestFeed?, featureObject, currentDialog)
    }

    companion object {
        /**
         * The single shared runner, created on the first getInstance call and kept for the life of
         * the process.
         */
        private var instance: ManifestActionRunner? = null

        /**
         * Creates the runner on first use, then binds it to the given activity on every call.
         * Callers such as the menu delegates call it before each run so the runner uses their
         * activity.
         */
        fun getInstance(activity: CoordinatorActivity?): ManifestActionRunner? {
            if (Companion.instance == null) {
                Companion.instance = ManifestActionRunner()
            }

            // Rebinding on every call means the last activity passed in wins for all later work,
            // even work started from another activity.
            instance!!.mAct = activity
            // A null activity throws here, after the instance already exists. Registering the
            // runner is what makes fragmentCoordinator.actionRunner in handlePopup point back at
            // this instance.
            activity!!.fragmentCoordinator.actionRunner = instance

            return instance
        }
    }
}
