/*
 * Builds the settings screen. onViewInflated fills a Vector of SettingsItem rows, each pairing a
 * title, description and icon with a Delegate to run on tap, and hands the list to a BaseAdapter
 * whose onBind styles each row and wires its tap. Which rows appear depends on shared preferences
 * (developer, has_weather, units, current_language), the activity's language list and login state,
 * and the "vertical" and "settingsIconFeature" arguments. Two hidden gestures sit beside the list:
 * a four-second hold on the version row toggles developer mode and rebuilds the list, and seven
 * taps on the app icon button open a PIN dialog that runs a feature once the PIN is verified.
 */
package com.norvario.core.features.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.page.PageFragment
import com.norvario.core.features.push_3.Registration
import com.norvario.core.features.webview.WebviewFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.ValueDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

@Suppress("unused")
class SettingsFragment : OCVFragment() {

    /**
     * Runs the delayed reset of the icon tap count. iconCount clears every pending callback on it
     * when a reset has already run or when the seventh tap lands.
     */
    val handler = Handler()
    private var settingsRecycler : RecyclerView? = null

    private var appIconIB : ImageButton? = null
    /**
     * Taps on the app icon button so far. It returns to 0 on the seventh tap or when the delayed
     * reset fires.
     */
    private var iconNumCount = 0
    /**
     * Becomes true once a delayed reset has fired. The next tap then removes the resets still
     * queued by earlier taps before it counts itself.
     */
    var isRunning : Boolean = false
    val apiCoordinator : APICoordinator? = null

    override fun setLayoutID() {
        layoutID = R.layout.settings_frag
    }

    override fun onViewInflated() {
        // Paired with stopLoading further down, which runs once the item list and views are ready
        // and before the adapter is created.
        mAct.startLoading()

        header = "Settings"
        // Becomes "versionName (versionCode)" plus the fixed core suffix, for example "3.1 (45) |
        // 2.8.2". If the package lookup throws, it stays empty. The Licenses row description and
        // the App Version row both show this text.
        var versionInfo = ""
        try {
            versionInfo += requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName +
                    " (" + requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionCode
            versionInfo += ") | 2.8.2"
        } catch (e: Exception) {

        }
        // Rows are shown in the order they are added here. onBind keys its special layouts on
        // these exact title strings, so a renamed title changes how its row is drawn.
        val itemList = Vector<SettingsItem>()

        itemList.add(SettingsItem("Notification Settings",
            "Register and deregister notification channels",
            R.drawable.bell,
            Delegate {
                // Registration builds and shows its own dialog from the activity.
                val push3 = Registration(mAct)
                push3.initDialog()
            }
        ))
        itemList.add(SettingsItem("Access Controls",
            "View and change permissions, uninstall, etc.",
            R.drawable.location_arrow,
            Delegate {
                // Opens the system's app details screen for this package, where permissions can be
                // changed and the app uninstalled.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val packageName = mAct.packageName
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                mAct.startActivity(intent)
            }
        ))

        // The language row appears only when there is more than one language to choose from.
        if (mAct.languages != null && mAct.languages!!.size > 1) {
            itemList.add(SettingsItem("Language",
                "Change the language of Blogs and Pages in the app.",
                R.drawable.settingslangauge,
                Delegate {
                    // Falls back to "English" when no language has been saved yet. The same
                    // default is used in the loop below.
                    val current = mAct.preferences.getString("current_language", "English")
                    val d = Dialog(mAct)
                    d.setContentView(LayoutInflater.from(mAct).inflate(R.layout.dialog_language_settings, null, false))
                    val w = d.window
                    w!!.setBackgroundDrawableResource(android.R.color.transparent)
                    val description = d.findViewById<TextView>(R.id.widget_language_desc)
                    description.text = "Your current language is $current. ${mAct.resources.getString(R.string.language_settings_desc)}"
                    // The divider at the top of the container is followed by one divider after
                    // each button, so every option is fenced above and below.
                    val topDivider = View(mAct)
                    topDivider.setBackgroundColor(Color.GRAY)
                    topDivider.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct.getDP(1))
                    val languagesFrom = d.findViewById<LinearLayout>(R.id.languages_container)
                    languagesFrom.addView(topDivider)
                    for (s in mAct.languages!!) {
                        // The current language is skipped, so each button offered is a change. For
                        // example, with languages [English, Spanish] and English current, only a
                        // Spanish button is shown.
                        if (mAct.preferences.getString("current_language", "English") != s) {
                            val languageButton = Button(mAct, null, 0, R.style.OCVOption)
                            languageButton.text = s
                            languageButton.foreground = ContextCompat.getDrawable(requireContext(), R.drawable.ripple_bg_rounded)
                            languageButton.textSize = 25f
                            languageButton.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            languageButton.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10))
                            languageButton.setOnClickListener {
                                // Stores the choice and closes the dialog. The row itself shows no
                                // language, so nothing in the list needs refreshing.
                                mAct.preferences.edit().putString("current_language", s).apply()
                                d.dismiss()
                            }
                            languagesFrom.addView(languageButton)
                            val divider = View(mAct)
                            divider.setBackgroundColor(Color.GRAY)
                            divider.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct.getDP(1))
                            languagesFrom.addView(divider)
                        }
                    }

                    val cancel = d.findViewById<View>(R.id.cancel_btn)
                    cancel.setOnClickListener { d.dismiss() }
                    d.show()
                }
            ))
        }

        // Weather rows depend only on the presence of the has_weather key, not on its value.
        if(mAct.preferences.contains("has_weather")){
            itemList.add(SettingsItem("Weather Widget Settings", "Toggle between using the current location for weather and the built-in location", R.drawable.cloud_sun, Delegate {
                // The city comes from the fragment arguments. The local/remote choice comes from
                // the coordinator's cache, which the two buttons below write.
                val city = arguments!!["city"] as String?
                val isUsingLocal = mAct.transactionCoordinator.load("weather_location", "isUsingLocal") as Boolean
                // The description names whichever source is active now: the device location, or
                // the fixed city.
                var city2 = ""
                if (isUsingLocal) {
                    city2 = "your current location"
                } else {
                    city2 = city!!
                }
                val d = Dialog(mAct)
                d.setContentView(LayoutInflater.from(mAct).inflate(R.layout.dialog_weather_settings, null, false))
                val w = d.window
                w!!.setBackgroundDrawableResource(android.R.color.transparent)
                val description = d.findViewById<TextView>(R.id.widget_settings_desc)
                description.text = "${mAct.resources.getString(R.string.weather_settings_desc)} $city2."
                val local = d.findViewById<View>(R.id.widget_settings_local)
                local.setOnClickListener {
                    // Writes the same cache entry that was read when the dialog opened, so the
                    // next opening describes the new choice.
                    mAct.transactionCoordinator.cache("weather_location", "isUsingLocal", true)
                    d.dismiss()
                }
                // The second button is labelled with the fixed city, and its handler below stores
                // false for isUsingLocal.
                val county = d.findViewById<Button>(R.id.widget_settings_county)
                county.text = "Show $city"
                val countyBtn = d.findViewById<View>(R.id.widget_settings_county)
                countyBtn.setOnClickListener {
                    mAct.transactionCoordinator.cache("weather_location", "isUsingLocal", false)
                    d.dismiss()
                }
                val cancel = d.findViewById<View>(R.id.widget_settings_cancel)
                cancel.setOnClickListener { d.dismiss() }
                d.show()
            }))

            // The label is fixed when the list is built. Any stored code other than auto, ca or us
            // reads "SI Units". The ValueDelegate below updates the title in place after each tap.
            val unitsText = if (mAct.preferences.getString("units", "auto") == "auto") {
            "Auto"
            } else if (mAct.preferences.getString("units", "auto") == "ca") {
            "Canada"
            } else if (mAct.preferences.getString("units", "auto") == "us") {
            "United States"
            } else {
            "SI Units"
            }

            // A ValueDelegate is used so that onBind passes in the row's holder. The title can
            // then be rewritten without rebuilding the list.
            itemList.add(SettingsItem("Weather Units - $unitsText", "Cycle through the units shown in the Weather Widget and Weather feature.", R.drawable.ruler,
            object : ValueDelegate<SettingsViewHolder>() {
                // Cycles auto → ca → us → auto. Any other stored value also goes to auto, so this
                // cycle never produces a value labelled "SI Units".
                override fun execute() {
                    val getUnits = mAct.preferences.getString("units", "auto")
                    val newUnits = when (getUnits) {
                        "auto" -> "ca"
                        "ca" -> "us"
                        "us" -> "auto"
                        else -> "auto"
                    }

                    val edit = mAct.preferences.edit()
                    edit.putString("units", newUnits)
                    edit.apply()
                }

                // Calls execute first so the read below sees the new value. apply updates the
                // in-memory preferences at once. Example: stored "ca" becomes "us", and the title
                // becomes "Weather Units - United States".
                override fun execute(value: SettingsViewHolder) {
                    execute()
                    val getUnits2 = mAct.preferences.getString("units", "auto")
                    val newUnits2 = when (getUnits2) {
                        "auto" -> "Auto"
                        "ca" -> "Canada"
                        "us" -> "United States"
                        else -> "SI Units"
                    }
                    val updateText = "Weather Units - $newUnits2"
                    value.title!!.text = updateText
                }
            }))
        }

        itemList.add(SettingsItem("Share Our App",
                "Share a link to the ${getString(R.string.app_name)} app!",
                R.drawable.share_alt,
                Delegate {
                    mAct.transactionCoordinator.shareApp()
                }
        ))
        // Developer rows appear only while the developer preference is true. That preference is
        // flipped by the long press on the App Version row, which also rebuilds this list.
        if (mAct.preferences.getBoolean("developer", false)) {
            itemList.add(SettingsItem("Last Session Log",
                    "View the log of the last session",
                    R.drawable.checklist,
                    Delegate {
                        mAct.fragmentCoordinator.newFragment(LogFragment.newInstance(mAct, null))
                    }
            ))
            itemList.add(SettingsItem("Push Token",
                "Share the push token",
                R.drawable.report,
                Delegate {
                    // Shares the stored push token, or the fallback sentence when no token has
                    // been saved.
                    mAct.share(mAct.preferences.getString("push3_token", "No push token found!"))
                }
            ))
            itemList.add(SettingsItem("Feature Version Submission",
                    "Submit the app's current versions to the Control Panel",
                    R.drawable.formsubmittip,
                    Delegate {
                        // The dialog collects an email and password, which are sent together with
                        // the installed version name and code when Submit is tapped.
                        val d = Dialog(mAct, R.style.OCVDefaultDialog)
                        d.setContentView(LayoutInflater.from(mAct).inflate(R.layout.version_dialog, null, false))
                        val email = d.findViewById<EditText>(R.id.feature_username)
                        val password = d.findViewById<EditText>(R.id.feature_password)
                        val submit = d.findViewById<View>(R.id.feature_submit)
                        submit.setOnClickListener {
                            try {
                                val packageInfo = mAct.packageManager.getPackageInfo(mAct.packageName, 0)
                                // The callback closes the dialog on success. On failure or error
                                // it keeps the dialog open, shows a toast and logs the response.
                                mAct.apiCoordinator.POST("https://api.acme.example/", "apps/feature/version",
                                        object : ReturnDelegate<String> {
                                            override fun receive(value: String) {
                                                // Success is decided by the response text containing
                                                // "200" anywhere, not by a parsed status field.
                                                if (value.contains("200")) {
                                                    // All done, success!
                                                    d.dismiss()
                                                } else {
                                                    // Submission failed, report and log the response
                                                    mAct.displayToast("Error submitting the versioning")
                                                    OCVLog.e("Acme - Information", value)
                                                }
                                            }

                                            override fun error(error: String) {
                                                mAct.displayToast("Error submitting the versioning")
                                                OCVLog.e("Acme - Information", error)
                                            }
                                        },
                                        Pair("email", email.text.toString()),
                                        Pair("pass", password.text.toString()),
                                        Pair("parseFeed", packageInfo.versionCode.toString() + ""),
                                        Pair("version", packageInfo.versionName),
                                        Pair("os", "android"),
                                        Pair("features[Core Feature Version]", "2.8.2")
                                )
                            } catch (e: PackageManager.NameNotFoundException) {
                                // If the package lookup fails, nothing is sent and no message is
                                // shown to the user.
                                e.printStackTrace()
                            }
                        }
                        d.show()
                    }
            ))
        }
        itemList.add(SettingsItem("Review on App Store",
            "Opens the Play Store where you can review the app",
            R.drawable.star,
            Delegate {
                val uri = "https://play.google.com/store/apps/details?id=${mAct.packageName}"
                val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(uri)
        // Restricts the view intent to the store app's package, so the link does not open in a
        // browser.
        i.setPackage("com.android.vending")
                startActivity(i)
            }
        ))
        itemList.add(SettingsItem("Developer Feedback",
            "Submit feedback directly to the development team.",
            R.drawable.comments,
            Delegate { 
                mAct.fragmentCoordinator.newFragment(DevFeedbackFragment.newInstance(mAct, OCVArgs()))
            }
            ))

    // The row is added only when a vertical argument exists and is not "none" in any letter case.
    // Its delegate is empty because onBind replaces the row's click handler with one that opens
    // VerticalsFragment.
    if (arguments!!["vertical"] != null && !(arguments!!["vertical"] as String).equals("none", ignoreCase = true)) {
        itemList.add(SettingsItem("Vertical",
                "Vertical for current app.",
                R.drawable.moreplus,
                Delegate {

                }
            ))
         }
        itemList.add(SettingsItem("Accessibility Statement",
        "View developer accessibility statement.",
        R.drawable.accessibility_statement,
        Delegate {
            // Opens the accessibility statement as a page, with the title and feed passed as
            // arguments.
            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(OCVArgs(SerialPair("title", "Accessibility Statement"), SerialPair("feed", "https://cdn.acme.example/legal/accessibilityStatement.json")), mAct))
        }
    ))

        // This row uses the version string as its description.
        itemList.add(SettingsItem("Licenses", versionInfo, R.drawable.file_certificate, Delegate {
            val layout = LayoutInflater.from(mAct).inflate(R.layout.license_view, null, false)
            val licenseView = layout as ScrollView
            val licenseText = licenseView.findViewById<TextView>(R.id.license_text)
            // Reads the raw license resource line by line and appends a newline to each. If an
            // IOException occurs, whatever was read so far is shown. use closes the reader either
            // way.
            val ins = resources.openRawResource(R.raw.licenses)
            val sb = StringBuilder()
            try {
                BufferedReader(InputStreamReader(ins)).use { reader ->
                    var line: String? = null
                    while (reader.readLine().also { line = it } != null) {
                        sb.append(line).append("\n")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            licenseText.text = sb.toString()
            OCVDialog.createDialog(mAct, "License Information", licenseView)
        }))
        // A boolean resource switches on an extra privacy policy row. Its name and link come from
        // string resources.
        if (resources.getBoolean(R.bool.customPrivacyPolicy)) {
            itemList.add(SettingsItem("${getString(R.string.customPrivacyPolicyName)} Privacy Policy", "View ${getString(R.string.customPrivacyPolicyName)} privacy policy.", R.drawable.lock_alt, Delegate {
                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(OCVArgs(Pair("title", getString(R.string.customPrivacyPolicyName)+ " Privacy Policy"), Pair<String, Serializable>("feed", getString(R.string.customPrivacyPolicyLink))), mAct))
            }))
        }
        itemList.add(SettingsItem("Privacy Policy", "View developer privacy policy.", R.drawable.lock_alt, Delegate {
            mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(OCVArgs(Pair<String, Serializable>("title", "Privacy Policy"), Pair<String, Serializable>("link", "https://cdn.acme.example/legal/privacy-english.html")), mAct))
        }))
        itemList.add(SettingsItem("EULA", "View developer EULA", R.drawable.shield_check, Delegate {
            mAct.transactionCoordinator.openLink("https://cdn.acme.example/legal/eula-english.html")
        }))
        // Sign Out appears only for a logged-in user. After signing out, the manifest is rebuilt
        // with whichever of the two methods matches isManifestAPI.
        if ((mAct as ManifestActivity).isUserLoggedIn) {
            itemList.add(SettingsItem("Sign Out", "Tap to sign out of the app.", R.drawable.exit, Delegate {
                (mAct as ManifestActivity).signOut()
                if ((mAct as ManifestActivity).isManifestAPI) {
                    (mAct as ManifestActivity).rebuildNewManifest()
                } else {
                    (mAct as ManifestActivity).rebuild()
                }
            }))
        }
        // This is the only item built with devSecret set to true. onBind swaps its card contents
        // for the version text and attaches the long-press toggle.
        itemList.add(SettingsItem("App Version", "Version information for this app.", R.drawable.moreplus, Delegate {

        }, true))
        settingsRecycler = findViewById(R.id.settings_list) as RecyclerView?
        settingsRecycler!!.layoutManager = LinearLayoutManager(mAct)
        appIconIB = findViewById(R.id.app_icon_btn) as ImageButton?
        if (arguments!!["settingsIconFeature"] as FeatureObject? != null) {
            appIconIB!!.setOnClickListener(this)
        }
        mAct.stopLoading()
        // The adapter receives the recycler, item list and row layout in its constructor. The
        // instance is not kept in this fragment.
        object: BaseAdapter<SettingsViewHolder, SettingsItem>(mAct, settingsRecycler, itemList, R.layout.settings_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
                return SettingsViewHolder(getView(parent))
            }

            // Picks one of three layouts by title: the Vertical logo row, the flat App Version
            // row, or the standard icon-and-title row.
            override fun onBind(holder: SettingsViewHolder, currentItem: SettingsItem, position: Int) {
                val itemLayout = holder.itemView
                val settingsCard = itemLayout.findViewById<View>(R.id.settings_card)
                val card = settingsCard as CardView
                // A card whose first child is a TextView was turned into the version row by an
                // earlier bind. Because holders are recycled, its original layout and card styling
                // are put back before the card is rebound.
                if (card.getChildAt(0) is TextView) {
                    card.removeAllViews()
                    card.addView(holder.layout)
                    resetSettingsCell(card)
                }

                if (currentItem.title == "Vertical") {
                    val verticalImage = ImageView(mAct)
                    val vertical = arguments!!["vertical"] as String?
                    val description: String
                    if (vertical != null) {
                        // Maps the vertical key to a logo and a spoken description. Unknown keys
                        // and null fall back to the same default logo and text.
                        description = when (vertical) {
                            "theSheriffApp" -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_sheriff))
                                "Built by Acme Deputies"
                            }
                            "thePublicHealthApp" -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_publichealth))
                                "Built by Acme Wellness"
                            }
                            "myEMAApp" -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_ema))
                                "Built by Acme Readiness"
                            }
                            "theGovApp" -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_gov))
                                "Built by Acme Civic"
                            }
                            "thePoliceApp" -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_police))
                                "Built by Acme Patrol"
                            }
                            "myOCV" -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_ocv))
                                "Built by Acme Studio"
                            }
                            "theFireDepartmentApp" -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_fire))
                                "Built by Acme Rescue"
                            }
                            else -> {
                                verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_ocv))
                                "Built by Acme Studio"
                            }
                        }
                    } else {
                        verticalImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_ocv))
                        description = "Built by Acme Studio"
                    }

                    // The logo is 100×50 dp with a weight of 0.9, so it takes most of the row's
                    // width beside the chevron.
                    val verticalParams = LinearLayout.LayoutParams(mAct.getDP(100), mAct.getDP(50), 0.9f)
                    verticalImage.layoutParams = verticalParams

                    val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                    params.topMargin = mAct.getDP(10)

                    // Replaces the title and icon with the logo and chevron. The content
                    // description supplies the accessible text that the missing title would
                    // otherwise give. The click handler set here is why the item's own delegate is
                    // empty.
                    val layout = holder.layout!!
                    layout.removeAllViews()
                    layout.addView(verticalImage)
                    layout.addView(holder.chevron)
                    layout.contentDescription = description
                    layout.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(VerticalsFragment.newInstance(OCVArgs(), mAct))
                    }
                } else if (currentItem.title == "App Version") {
                    val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                    params.topMargin = mAct.getDP(10)

                    // The version row drops the card look: no children, square corners, no
                    // elevation and an almost-white background. The check above reverses this if
                    // the holder is reused.
                    card.removeAllViews()
                    card.radius = 0f
                    card.cardElevation = 0f
                    card.useCompatPadding = false
                    card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.almostwhite))
                    val text = TextView(mAct)
                    text.setPadding(mAct.getDP(8), 0, 0, 0)
                    text.text = versionInfo
                    card.addView(text)

                    // Always true here, since only the App Version item is built with devSecret
                    // set.
                    if (currentItem.isDevSecret()) {
                        // setOnTouchListener replaces any earlier listener, so rebinding the
                        // holder attaches one listener, not several.
                        holder.itemView.setOnTouchListener(object : View.OnTouchListener {
                            // Both values stay at -1 until the first ACTION_DOWN records where the
                            // finger landed.
                            var initialX = -1f
                            var initialY= -1f
                            val handler: Handler = Handler()
                            // Fires after an unbroken four-second hold. It flips the developer
                            // flag, then calls onViewInflated to rebuild the list so the developer
                            // rows appear or disappear.
                            val mLongPressed = object : Runnable {
                                override fun run() {
                                    if (mAct.preferences.getBoolean("developer", false)) {
                                        mAct.preferences.edit()
                                                .putBoolean("developer", false).apply()
                                        mAct.displayToast("You are now not a developer! Boo!")
                                    } else {
                                        mAct.preferences.edit()
                                                .putBoolean("developer", true).apply()
                                        mAct.displayToast("You are now a developer! Yay!")
                                    }
                                    onViewInflated()
                                    handler.removeCallbacks(this)
                                }
                            }

                            override fun onTouch(v: View, event: MotionEvent): Boolean {
                                when (event.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        v.isPressed = true
                                        // The hold timer is 4000 ms. Lifting, cancelling or moving
                                        // the finger removes it before it fires.
                                        handler.postDelayed(mLongPressed, 4000)
                                        initialX = event.rawX
                                        initialY = event.rawY
                                    }
                                    MotionEvent.ACTION_MOVE ->
                                        if (Math.abs(event.rawX - initialX) > 1 && Math.abs(event.rawY - initialY) > 1) {
                                            handler.removeCallbacks(mLongPressed)
                                            v.isPressed = false
                                            return false
                                        }
                                    MotionEvent.ACTION_UP -> {
                                        v.isPressed = false
                                        handler.removeCallbacks(mLongPressed)
                                        // Lifting the finger counts as a click through
                                        // performClick, which keeps accessibility click handling.
                                        // The event is consumed.
                                        v.performClick()
                                        return true
                                    }
                                    MotionEvent.ACTION_CANCEL -> {
                                        v.isPressed = false
                                        handler.removeCallbacks(mLongPressed)
                                    }
                                }
                                // Returning true, including for ACTION_DOWN, keeps the rest of the
                                // gesture's events coming to this listener.
                                return true
                            }
                        })
                    }
                } else {
                    // These two rows start a group and get a 10 dp gap above them. Every other row
                    // gets a -8 dp top margin, which pulls its card up toward the one before it.
                    if (currentItem.title == "Share Our App" || currentItem.title == "Notification Settings") {
                        //give some extra space for these items
                        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                        params.topMargin = mAct.getDP(10)
                    } else {
                        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                        params.topMargin = mAct.getDP(-8)
                    }
                    holder.title!!.text = currentItem.title
                    holder.icon!!.setImageDrawable(ContextCompat.getDrawable(requireContext(), currentItem.iconRes))
                    // A ValueDelegate receives the holder so it can rewrite its own title. Any
                    // other delegate simply runs.
                    holder.layout!!.setOnClickListener {
                        when(currentItem.delegate) {
                            is ValueDelegate<*> -> (currentItem.delegate as ValueDelegate<SettingsViewHolder>).execute(holder)
                            else -> currentItem.execute()
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the standard card look. onBind also uses it to undo the flat styling when a
     * version-row holder is reused for another item.
     */
    fun resetSettingsCell(card: CardView) {
        card.minimumHeight = mAct.getDP(48)
        card.cardElevation = mAct.getDP(3).toFloat()
        card.radius = mAct.getDP(14).toFloat()
        card.useCompatPadding = true
        card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    /**
     * Holds one row's text, icon and tap action. It is an inner class, so each instance keeps a
     * reference to this fragment.
     */
    inner class SettingsItem {

        val title: String
        val description: String
        val iconRes: Int
        val delegate: Delegate
        /**
         * Set only through the five-argument constructor, and only the App Version row passes
         * true.
         */
        private var isDevSecret = false

        constructor(title: String, description: String, iconRes: Int, onClick: Delegate){
            this.title = title
            this.description = description
            this.iconRes = iconRes
            delegate = onClick
        }

        constructor(title: String, description: String, iconRes: Int, onClick: Delegate, devSecret: Boolean){
            this.title = title
            this.description = description
            this.iconRes = iconRes
            delegate = onClick
            this.isDevSecret = devSecret
        }

        fun execute(){
            delegate.execute()
        }

        fun isDevSecret(): Boolean {
            return isDevSecret
        }
    }

    /**
     * Each view field stays null until bindViews looks it up in the row layout. onBind relies on
     * these being filled.
     */
    inner class SettingsViewHolder(v: View): BaseViewHolder(v) {

        var title: TextView? = null
        var icon: ImageView? = null
        var chevron: MaterialIconView? = null
        var layout: LinearLayout? = null

        override fun bindViews() {
            title = findViewById(R.id.settings_title) as TextView?
            icon = findViewById(R.id.settings_icon) as ImageView?
            chevron = findViewById(R.id.item_go) as MaterialIconView?
            layout = findViewById(R.id.settings_container) as LinearLayout?
        }
    }

    /**
     * Only the app icon button is handled here. That button is given this listener only when a
     * secret feature argument exists.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.app_icon_btn) {
            iconCount()
        }
    }

    /**
     * Counts taps toward seven, with a 300 ms buzz on each tap. The first tap queues a reset seven
     * seconds out, and later taps do not push it back, so all seven taps must land within seven
     * seconds of the first.
     */
    private fun iconCount() {
        val vbr = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A reset has already fired, so the resets still queued by later taps are cleared to keep
        // them from wiping the new count.
        if (isRunning) {
            handler.removeCallbacksAndMessages(null)
            isRunning = false
        }
        ++iconNumCount
        // VibrationEffect exists only from API 26. Older devices use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vbr.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vbr.vibrate(300)
        }
        var cancelled = false
        // On the seventh tap, the dialog opens and both the count and the queued resets are
        // cleared, so no reset buzz follows.
        if (iconNumCount == 7) {
            cancelled = true
            iconPress()
            iconNumCount = 0
            handler.removeCallbacksAndMessages(null)
            isRunning = false
        }
        if (!cancelled) {
            // After seven seconds the count drops to 0 with two short buzzes. isRunning is then
            // set so the next tap clears the remaining queued resets.
            handler.postDelayed({
                iconNumCount = 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vbr.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                    vbr.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vbr.vibrate(100)
                    vbr.vibrate(100)
                }
                isRunning = true
            }, 7000)
        }
    }

    /**
     * Shows a PIN dialog for the feature passed in the arguments. If that argument is missing or
     * is not a FeatureObject, it shows a support toast instead.
     */
    private fun iconPress() {
        var secretFeature: FeatureObject? = null
        try {
            // A failed cast is logged and leaves secretFeature null, which leads to the toast
            // branch below.
            secretFeature = arguments!!["settingsIconFeature"] as FeatureObject?
        } catch (e: Exception) {
            Log.e("SettingsFragment - ", "iconPress: $e")
        }
        if (secretFeature != null) {
            val factory = LayoutInflater.from(activity!!)
            val settingsView = factory.inflate(R.layout.custom_settings_dialog_box, null)
            val passwordET = settingsView.findViewById<EditText>(R.id.passwordET)
            val cancelBtn = settingsView.findViewById<Button>(R.id.cancelBtn)
            val goBtn = settingsView.findViewById<Button>(R.id.goBtn)
            val alertDialogBuilder = AlertDialog.Builder(requireContext())
            // Not cancelable, so only the Cancel button or a verified PIN closes the dialog.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setView(settingsView)
            val dialog = alertDialogBuilder.create()
            dialog.show()
            passwordET.addTextChangedListener(PasswordWatcher(this, passwordET))
            cancelBtn.setOnClickListener { dialog.dismiss() }
            goBtn.setOnClickListener {
                if (passwordET.text.toString().isNotEmpty()) {
                    val password =passwordET.text.toString()
                    // The PIN is placed in the request path. A response containing "PIN verified"
                    // counts as success, stores the PIN under secretPinString and closes the
                    // dialog.
                    mAct.apiCoordinator.POST("https://api.acme.example/apps/pin/check/", "$password/secretPin", object : ReturnDelegate<String> {
                        override fun receive(value: String) {
                            if (value.contains("PIN verified")) {
                                mAct.preferences.edit().putString("secretPinString", password).apply()
                                dialog.dismiss()
                                // The feature runs on the UI thread through the manifest action
                                // runner. If no runner instance is available, nothing runs.
                                mAct.runOnUiThread {
                                    val runner = ManifestActionRunner.getInstance(mAct)
                                    val manifest = (mAct as ManifestActivity).manifest
                                    if (null != runner) {
                                        runner.runFeature(manifest, secretFeature, OCVDialog.currentDialog)
                                    }
                                }
                            } else {
                                mAct.displayToast("Access Denied: Incorrect Password")
                            }
                        }

                        override fun error(error: String) {
                            mAct.displayToast("Unable to check the password. Please try again.")
                        }
                    })
                } else {
                    // An empty field gets a red-stroked background and a long toast, and no
                    // request is sent.
                    passwordET.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_grey_red_stroke)
                    Toast.makeText(this.requireContext(), "Oops! You left the password field blank...", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            Toast.makeText(requireContext(), "Uh oh! It looks like the secret page hasn't been set correctly. Please contact support.", Toast.LENGTH_SHORT).show()
        }
    }

    inner class PasswordWatcher(private val fragment: SettingsFragment, private val text: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * newInstance is how this fragment is created: it sets the coordinator activity and stores the
     * arguments in the bundle under "args".
     */
    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = SettingsFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
