/*
 * Shows a weather screen with Current, Hourly and Daily tabs, built from three GET requests
 * (alerts, daily forecast and hourly forecast) for either the coordinates in the fragment
 * arguments or the device location. parseFeeds clears each feed's parsed flag and fires all three
 * requests. Each reply is decoded with Moshi into its holder, and whichever reply completes the
 * set calls build on the UI thread. build recreates the pager adapter and tab mediator, wires
 * swipe refresh, the FAB menu, the location dialog and the alerts icon, then bind fills the header
 * card from the first hourly entry. Settings, radar and location changes all lead back to
 * onViewInflated, which reloads cached units and starts a new round.
 */
package com.norvario.core.features.weather

import android.app.Dialog
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.nambimobile.widgets.efab.ExpandableFab
import com.nambimobile.widgets.efab.FabOption
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.WeatherAlertsFeed
import com.norvario.core.models.WeatherAlertsItem
import com.norvario.core.models.WeatherDailyFeed
import com.norvario.core.models.WeatherHourlyFeed
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import net.steamcrafted.materialiconlib.MaterialMenuInflater

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat


class WeatherFragment : OCVFragment() {
    /**
     * Index of the last selected page (0 Current, 1 Hourly, 2 Daily); build reapplies it so the
     * FAB menu stays shown only on Hourly after a rebuild.
     */
    var currentTab = 0
    /**
     * Set by changeLocation when the new choice differs from the current one;
     * LocationDialogDelegate reads it to decide whether to reload.
     */
    var locationChanged = false

    private val baseWeatherRoute = "https://weather-api.example/dev/"
    /**
     * Each parse method overwrites this just before its own GET, so the value only matters during
     * that call.
     */
    private var weatherRoute: String = ""
    /**
     * alerts, hourly and daily hold the decoded JSON, the list from setFeed and the parsed flag
     * used as the reply barrier; hourly, daily and current also hold the child fragment the
     * adapter created.
     */
    val alerts = Alerts()
    val hourly = Hourly()
    val daily = Daily()
    val current = Current()
    /**
     * Keeps a null reply from reporting the error more than once per round; parseFeeds resets it.
     */
    var noInternet = false
    /**
     * Defaults, used until onViewInflated finds cached settings.
     */
    var locationUnits = LocationUnits.APP
    var temperatureUnits = TemperatureUnits.FAHRENHEIT
    var speedUnits = SpeedUnits.MPH
    var lengthUnits = LengthUnits.MILES
    var appearanceUnits = AppearanceUnits.LIGHT
    /**
     * Set by the swipe-to-refresh listener so the next build pushes the new feeds into the
     * existing child fragments first.
     */
    var refreshed = false;
    /**
     * Coordinates are kept as strings. Only parseAlerts writes these fields, because parseDaily
     * and parseHourly use locals, so the pager pages and the radar get whatever the alerts request
     * used.
     */
    var latitude = "0.0"
    var longitude = "0.0"
    /**
     * Kept so build and bind can detach or remove the previous mediator, page callback and layout
     * listener before adding new ones; without this each rebuild would stack another.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var lastUpdatedLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        /**
         * Attaches the activity and stores args in the bundle under "args" before the fragment is
         * shown.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment =
            WeatherFragment().apply {
                this.setCoordinatorAct(activity)
                val bundle = Bundle()
                bundle.putSerializable("args", args)
                this.setArguments(bundle)
            }


    }

    /**
     * Views are looked up on first access and then cached, so none of these may be read before the
     * layout is inflated.
     */
    val tabLayout: TabLayout by lazy {
        findViewById<TabLayout>(R.id.weather_tab_layout)
    }

    val viewPager: ViewPager2 by lazy {
        findViewById<ViewPager2>(R.id.weather_view_pager)
    }

    val swipeRefreshLayout: SwipeRefreshLayout by lazy {
        findViewById<SwipeRefreshLayout>(R.id.weather_swipe_refresh)
    }

    val expandableFAB: ExpandableFab by lazy {
        findViewById<ExpandableFab>(R.id.weather_fab)
    }

    /**
     * default and alternative are the two header card variants; setupAlternateLayout hides the
     * first and shows the second.
     */
    val default: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.weather_card_default)
    }

    val alternative: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.weather_card_alternate)
    }

    override fun setLayoutID() {
        layoutID = R.layout.weather_frag
    }

    /**
     * Shows loading, reloads units and the location mode from the cache, then starts a new round
     * of requests. Settings, radar and the location dialog all come back here.
     */
    override fun onViewInflated() {
        mAct.startLoading()

        // The four unit settings are read only when the "Cache" key exists; each cast assumes the
        // stored value has the matching enum type.
        if (mAct.transactionCoordinator.load("Weather", "Cache") != null) {
            temperatureUnits =
                mAct.transactionCoordinator.load("Weather", "Temperature") as TemperatureUnits
            speedUnits =
                mAct.transactionCoordinator.load("Weather", "Speed") as SpeedUnits
            lengthUnits =
                mAct.transactionCoordinator.load("Weather", "Length") as LengthUnits
            appearanceUnits =
                mAct.transactionCoordinator.load("Weather", "Appearance") as AppearanceUnits
        }

        // A missing location flag is stored as false, which keeps the app location; a stored true
        // switches to the device location.
        if (mAct.transactionCoordinator.load("weather_location", "isUsingLocal") == null) {
            mAct.transactionCoordinator.cache("weather_location", "isUsingLocal", false)
        } else if (mAct.transactionCoordinator.load("weather_location", "isUsingLocal") as Boolean) {
            locationUnits = LocationUnits.LOCAL
            val inflater = LayoutInflater.from(mAct)
            val radioButtonView = inflater.inflate(R.layout.weather_radio_buttons, null, false)
            val radioButton =
                radioButtonView.findViewById<RadioButton>(R.id.weather_radio_local_location)
            radioButton.isChecked = true
        }

        parseFeeds()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set before the view is created so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Menu icons are tinted with the theme's foregroundColor attribute, which TypedValue.data
        // yields as a color int.
        val typedValue = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data
        val materialInflater = MaterialMenuInflater
            .with(context)
            .setDefaultColor(color)

        materialInflater.inflate(R.menu.menu_settings, menu)

        // Opens WeatherSettings, and the popped listener re-runs onViewInflated so changed units
        // are reloaded when settings closes. Returning true marks the click as handled.
        menu.findItem(R.id.menu_settings).setOnMenuItemClickListener {
            val args = OCVArgs(
                SerialPair("title", "Settings"),
                SerialPair("analyticsID", arguments!!.get("analyticsID")),
                SerialPair("usesToolbar", usesToolbar)
            )
            val settingsFragment =
                WeatherSettings.newInstance(args, mAct)
            mAct.fragmentCoordinator.addOnFragmentPoppedListener({
                onViewInflated()
            }, settingsFragment)
            mAct.fragmentCoordinator.newFragment(settingsFragment)
            true
        }
    }

    override fun onClick(p0: View?) {

    }

    override fun onResume() {
        // InitialRedirect is cleared both on resume and on back.
        mAct.transactionCoordinator.cache("Weather", "InitialRedirect", false)
        // A fresh adapter is set and feeds are fetched again on every resume; build replaces the
        // adapter once more when all three replies arrive.
        viewPager.adapter = WeatherAdapter(childFragmentManager)
        parseFeeds()
        super.onResume()
    }

    override fun onBackPressed(): Boolean {
        mAct.transactionCoordinator.cache("Weather", "InitialRedirect", false)
        return super.onBackPressed()
    }

    /**
     * Fetches the alerts feed for the chosen location. Like parseDaily and parseHourly, it sets
     * its flag on success so that the last reply to arrive triggers build.
     */
    private fun parseAlerts() {
        weatherRoute = baseWeatherRoute + "alerts"
        // Reset so that, when the permission request returns false, the zero defaults are sent
        // instead of the previous round's coordinates.
        latitude = "0.0"
        longitude = "0.0"

        if (locationUnits == LocationUnits.LOCAL) {
            // Request code 42 is one that onPermissions handles. If this returns false, the
            // coordinates stay "0.0" and the request is still sent; a later grant re-runs
            // parseFeeds.
            if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                if (mAct.locationCoordinator.latLon == null) {
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                    // Returning here leaves alerts.parsed false, so no build happens this round.
                    return
                } else {
                    latitude = mAct.locationCoordinator.latLon!!.first.toString()
                    longitude = mAct.locationCoordinator.latLon!!.second.toString()
                }
            }
        } else {
            // App mode reads the coordinates from the arguments. They must be present as strings,
            // because a null fails the non-null cast.
            latitude = arguments?.get("lat") as String
            longitude = arguments?.get("lon") as String
        }

        val queryParams = ArrayList<Pair<String, String>>()
        queryParams.add(Pair("latitude", latitude))
        queryParams.add(Pair("longitude", longitude))

        mAct.apiCoordinator.GET(
            weatherRoute,
            object : ReturnDelegate<String> {

                // Decoding and setFeed run on the callback's thread; only the barrier check and
                // build are posted to the UI thread.
                override fun receive(value: String?) {
                    if (value != null) {
                        // getAlertsFeed throws if the body decodes to JSON null or cannot be
                        // parsed.
                        alerts.fullJSON = getAlertsFeed(value)
                        alerts.setFeed()
                        alerts.parsed = true
                        mAct.runOnUiThread {
                            // Each reply sets its own flag, then checks all three on the UI
                            // thread, so whichever feed arrives last triggers build. Only that
                            // callback clears its own flag; the other two stay true until
                            // parseFeeds clears all three for the next round.
                            if (alerts.parsed && daily.parsed && hourly.parsed) {
                                alerts.parsed = false
                                build()
                            }
                        }
                    } else if (!noInternet) {
                        noInternet = true
                        error("No content")
                    }
                }


                // Shows the cached-content message and a toast, then pops this fragment in toolbar
                // mode or ends the loading state otherwise. Exceptions from these UI calls are
                // caught and ignored.
                override fun error(error: String) {
                    mAct.runOnUiThread {
                        try {
                            mAct.showCacheMessage()
                            mAct.displayToast("There was an error loading the content. Try again later")
                            if (usesToolbar) {
                                mAct.fragmentCoordinator.popBackStack(this@WeatherFragment)
                            } else {
                                mAct.unblockLoadingChanges()
                                mAct.stopLoading()
                            }
                            // The refresh spinner is cleared on failure too, since build will not
                            // run for this round.
                            swipeRefreshLayout.isRefreshing = false
                        } catch (e: Exception) {
                        }
                    }
                }

            },
            null,
            queryParams,
            ""
        )
    }

    /**
     * Same flow as parseAlerts, for the daily forecast, except that the coordinates go into locals
     * and the latitude and longitude fields are left unchanged.
     */
    private fun parseDaily() {
        weatherRoute = baseWeatherRoute + "forecastDaily"
        var lat = "0.0"
        var lon = "0.0"

        if (locationUnits == LocationUnits.LOCAL) {
            if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                if (mAct.locationCoordinator.latLon == null) {
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                    // Leaves daily.parsed false, so build does not run this round.
                    return
                } else {
                    lat = mAct.locationCoordinator.latLon!!.first.toString()
                    lon = mAct.locationCoordinator.latLon!!.second.toString()
                }
            }
        } else {
            lat = arguments?.get("lat") as String
            lon = arguments?.get("lon") as String
        }

        val queryParams = ArrayList<Pair<String, String>>()
        queryParams.add(Pair("latitude", lat))
        queryParams.add(Pair("longitude", lon))

        mAct.apiCoordinator.GET(
            weatherRoute,
            object : ReturnDelegate<String> {

                override fun receive(value: String?) {
                    if (value != null) {
                        // The decoded feed is kept for the Daily page and for updateFeeds.
                        daily.fullJSON = getDailyFeed(value)
                        daily.setFeed()
                        daily.parsed = true
                        mAct.runOnUiThread {
                            if (alerts.parsed && daily.parsed && hourly.parsed) {
                                daily.parsed = false
                                build()
                            }
                        }
                    } else if (!noInternet) {
                        noInternet = true
                        error("No content")
                    }
                }


                override fun error(error: String) {
                    mAct.runOnUiThread {
                        try {
                            mAct.showCacheMessage()
                            mAct.displayToast("There was an error loading the content. Try again later")
                            if (usesToolbar) {
                                mAct.fragmentCoordinator.popBackStack(this@WeatherFragment)
                            } else {
                                mAct.unblockLoadingChanges()
                                mAct.stopLoading()
                            }
                            swipeRefreshLayout.isRefreshing = false
                        } catch (e: Exception) {
                        }
                    }
                }


            },
            null,
            queryParams,
            ""
        )
    }

    /**
     * Same flow, for the hourly forecast; its first entry supplies the header card in bind and
     * setupAlternateLayout.
     */
    private fun parseHourly() {
        weatherRoute = baseWeatherRoute + "forecastHourly"
        var lat = "0.0"
        var lon = "0.0"

        if (locationUnits == LocationUnits.LOCAL) {
            if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                if (mAct.locationCoordinator.latLon == null) {
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                    // Leaves hourly.parsed false, so build does not run this round.
                    return
                } else {
                    lat = mAct.locationCoordinator.latLon!!.first.toString()
                    lon = mAct.locationCoordinator.latLon!!.second.toString()
                }
            }
        } else {
            lat = arguments?.get("lat") as String
            lon = arguments?.get("lon") as String
        }

        val queryParams = ArrayList<Pair<String, String>>()
        queryParams.add(Pair("latitude", lat))
        queryParams.add(Pair("longitude", lon))

        mAct.apiCoordinator.GET(
            weatherRoute,
            object : ReturnDelegate<String> {

                override fun receive(value: String?) {
                    if (value != null) {
                        // hourly.feed needs at least one entry by the time build calls bind, which
                        // reads index 0.
                        hourly.fullJSON = getHourlyFeed(value)
                        hourly.setFeed()
                        hourly.parsed = true
                        mAct.runOnUiThread {
                            if (alerts.parsed && daily.parsed && hourly.parsed) {
                                hourly.parsed = false
                                build()
                            }
                        }
                    } else if (!noInternet) {
                        noInternet = true
                        error("No content")
                    }
                }


                override fun error(error: String) {
                    mAct.runOnUiThread {
                        try {
                            mAct.showCacheMessage()
                            mAct.displayToast("There was an error loading the content. Try again later")
                            if (usesToolbar) {
                                mAct.fragmentCoordinator.popBackStack(this@WeatherFragment)
                            } else {
                                mAct.unblockLoadingChanges()
                                mAct.stopLoading()
                            }
                            swipeRefreshLayout.isRefreshing = false
                        } catch (e: Exception) {
                        }
                    }
                }


            },
            null,
            queryParams,
            ""
        )
    }

    /**
     * For location request codes 41 and 42, asks the location coordinator for a fix and starts a
     * new round if the first result is a grant. An empty result array, as on an interrupted
     * request, starts nothing.
     */
    override fun onPermissions(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray
    ) {
        when (requestCode) {
            41, 42 -> {
                mAct.locationCoordinator.askForLocation()
                mAct.locationCoordinator.location

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    parseFeeds()
                }
            }

        }
    }

    /**
     * Each call builds its own Moshi instance. StringArrayListMoshiAdapter is added before
     * KotlinJsonAdapterFactory, so Moshi consults it first for the types it handles. fromJson
     * returns null for a JSON null body, and the !! turns that into an exception.
     */
    private fun getAlertsFeed(str: String): WeatherAlertsFeed {
        val moshi = Moshi.Builder()
            .add(StringArrayListMoshiAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        val jsonAdapter = moshi.adapter(WeatherAlertsFeed::class.java)
        return jsonAdapter.fromJson(str)!!
    }

    /**
     * Same decoding as getAlertsFeed, into the daily model.
     */
    private fun getDailyFeed(str: String): WeatherDailyFeed {
        val moshi = Moshi.Builder()
            .add(StringArrayListMoshiAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        val jsonAdapter = moshi.adapter(WeatherDailyFeed::class.java)
        return jsonAdapter.fromJson(str)!!
    }

    /**
     * Same decoding, into the hourly model.
     */
    private fun getHourlyFeed(str: String): WeatherHourlyFeed {
        val moshi = Moshi.Builder()
            .add(StringArrayListMoshiAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        val jsonAdapter = moshi.adapter(WeatherHourlyFeed::class.java)
        return jsonAdapter.fromJson(str)!!
    }

    /**
     * Runs on the UI thread when the last reply of a round arrives. It rebuilds the pager and
     * every control on the screen, then fills the header through bind.
     */
    private fun build() {
        // After a swipe refresh, the existing child fragments receive the new feeds first; the
        // adapter replacement below then creates new pages from the same feeds.
        if (refreshed) {
            refreshed = false
            updateFeeds()
        }

        // The old mediator is detached before the adapter changes. A new TabLayoutMediator needs
        // the adapter already set when attach is called, so this order matters.
        tabLayoutMediator?.detach()
        viewPager.adapter = WeatherAdapter(childFragmentManager)
        // Position 0 is Current and 1 is Hourly; any other position, which can only be 2 with
        // three items, is Daily.
        tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text =
                when (position) {
                    0 -> "Current"
                    1 -> "Hourly"
                    else -> "Daily"

                }
        }.also { it.attach() }

        // A limit of 3 keeps all three pages created, so each child fragment gets stored in its
        // holder for the FABs and updateFeeds.
        viewPager.offscreenPageLimit = 3
        // The pager does not save or restore its own fragment state, so the rebuilt adapter starts
        // from new fragments instead of restored ones.
        viewPager.isSaveEnabled = false

        // A completed round ends here, so the refresh spinner stops.
        swipeRefreshLayout.isRefreshing = false;

        // A swipe sets refreshed and starts a new round; the spinner is cleared again by build or
        // by an error reply.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true;
            refreshed = true;

            parseFeeds()
        }

        // Swiping between pages is disabled, so pages change only through the tabs.
        viewPager.isUserInputEnabled = false

        // The previous callback is unregistered so that rebuilds do not stack callbacks on the
        // same pager.
        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The expandable FAB menu applies only to the Hourly page, so it is shown for
                // position 1 and hidden otherwise.
                when (position) {
                    0 -> {
                        expandableFAB.visibility = View.GONE
                        currentTab = 0;
                    }
                    1 -> {
                        expandableFAB.visibility = View.VISIBLE
                        currentTab = 1;
                    }
                    else -> {
                        expandableFAB.visibility = View.GONE
                        currentTab = 2;
                    }
                }
                super.onPageSelected(position)
            }
        }
        viewPager.registerOnPageChangeCallback(pageChangeCallback!!)

        // The main FAB icon is tinted white with SRC_ATOP and set back on the FAB.
        val icon = expandableFAB.efabIcon!!;
        icon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
        expandableFAB.efabIcon = icon;

        // Reapplies the FAB visibility from the remembered tab, since the new callback has not yet
        // seen a page selection.
        if (currentTab != 1) {
            expandableFAB.visibility = View.GONE
        } else {
            expandableFAB.visibility = View.VISIBLE
        }

        // The map image opens the radar screen for the current latitude and longitude fields.
        findViewById<ImageView>(R.id.weather_map).setOnClickListener {
            callRadarFragment()
        }

        setupFABs()
        setupLocationSwapper()

        // setupAlerts uses alerts.feed from this round, and bind reads hourly.feed, so both run
        // only after all replies are in.
        setupAlerts()
        bind()
    }

    /**
     * Wires the seven FAB options to switch the chart on the Hourly page and labels them with the
     * current units, hiding the labels from accessibility services. Each click casts
     * hourly.fragment to WeatherHourly, so the Hourly page must already have been created.
     */
    private fun setupFABs() {

        val temperatureFab = findViewById<FabOption>(R.id.weather_fab_temperature)
        temperatureFab.setOnClickListener {
            (hourly.fragment as WeatherHourly).updateMenuSelection(HourlyMenu.TEMPERATURE)
        }
        // Only the temperature, feels-like, precipitation-rate and wind labels depend on units;
        // the other labels keep their text from the layout.
        temperatureFab.label.text =
            if (temperatureUnits == TemperatureUnits.FAHRENHEIT) "Temperature (F)" else "Temperature (C)"
        temperatureFab.label.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO

        val feelsLikeFab = findViewById<FabOption>(R.id.weather_fab_feels_like)
        feelsLikeFab.setOnClickListener {
            (hourly.fragment as WeatherHourly).updateMenuSelection(HourlyMenu.FEELSLIKE)
        }
        feelsLikeFab.label.text =
            if (temperatureUnits == TemperatureUnits.FAHRENHEIT) "Feels Like (F)" else "Feels Like (C)"
        feelsLikeFab.label.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO


        val precipitationProbabilityFab = findViewById<FabOption>(R.id.weather_fab_precip_prob)
        precipitationProbabilityFab.setOnClickListener {
            (hourly.fragment as WeatherHourly).updateMenuSelection(HourlyMenu.PRECIPPROB)
        }
        precipitationProbabilityFab.label.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO


        val precipitationRateFab = findViewById<FabOption>(R.id.weather_fab_precip_rate)
        precipitationRateFab.setOnClickListener {
            (hourly.fragment as WeatherHourly).updateMenuSelection(HourlyMenu.PRECIPRATE)
        }
        precipitationRateFab.label.text =
            if (lengthUnits == LengthUnits.MILES) "Precip Rate (in/hr)" else "Precip Rate (mm/hr)"
        precipitationRateFab.label.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO


        val windFab = findViewById<FabOption>(R.id.weather_fab_wind)
        windFab.setOnClickListener {
            (hourly.fragment as WeatherHourly).updateMenuSelection(HourlyMenu.WIND)
        }
        // The when covers each speed unit; for example, KMH gives "Wind (km/h)".
        windFab.label.text = when (speedUnits) {
            SpeedUnits.MPH -> "Wind (mph)"
            SpeedUnits.KMH -> "Wind (km/h)"
            SpeedUnits.MS -> "Wind (m/s)"
        }
        windFab.label.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO


        val humidityFab = findViewById<FabOption>(R.id.weather_fab_humidity)
        humidityFab.setOnClickListener {
            (hourly.fragment as WeatherHourly).updateMenuSelection(HourlyMenu.HUMIDITY)
        }
        humidityFab.label.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO


        val uviFab = findViewById<FabOption>(R.id.weather_fab_uvi)
        uviFab.setOnClickListener {
            (hourly.fragment as WeatherHourly).updateMenuSelection(HourlyMenu.UVINDEX)
        }
        uviFab.label.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO


        val fabList = listOf(
            temperatureFab,
            feelsLikeFab,
            precipitationProbabilityFab,
            precipitationRateFab,
            windFab,
            humidityFab,
            uviFab
        )

        setupFABIcons(fabList)
    }

    /**
     * Tints each option's icon white, as build does for the main FAB; the !! throws if an option
     * has no icon.
     */
    private fun setupFABIcons(fabOptions: List<FabOption>) {
        for (option in fabOptions) {
            val icon = option.fabOptionIcon!!;
            icon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
            option.fabOptionIcon = icon
        }
    }

    /**
     * Tapping the city label opens a dialog offering the app location or the current location.
     * Each button records its choice at once through changeLocation, and LocationDialogDelegate
     * reloads if the choice changed.
     */
    private fun setupLocationSwapper() {
        val cityStateTextView = findViewById<AppCompatTextView>(R.id.weather_city_state)

        cityStateTextView.setOnClickListener {
            val inflater = LayoutInflater.from(mAct)
            val radioButtonView = inflater.inflate(R.layout.weather_radio_buttons, null, false)

            val radioButtonOne =
                radioButtonView.findViewById<RadioButton>(R.id.weather_radio_app_location)
            // The app option is labelled with the city argument.
            radioButtonOne.text = (arguments?.get("city")).toString()
            radioButtonOne.setOnClickListener {
                changeLocation(LocationUnits.APP)
            }

            val radioButtonTwo =
                radioButtonView.findViewById<RadioButton>(R.id.weather_radio_local_location)
            // Only the local option is pre-checked from the current mode; the app option's checked
            // state comes from the layout.
            radioButtonTwo.isChecked = locationUnits == LocationUnits.LOCAL
            radioButtonTwo.setOnClickListener {
                changeLocation(LocationUnits.LOCAL)
            }

            OCVDialog.createDialog(
                mAct,
                "Location",
                radioButtonView,
                LocationDialogDelegate(this)
            )
        }
    }

    /**
     * Without an alerts feed, the icon is hidden and the city label gets a 64dp right margin with
     * 12dp above and below. Otherwise the icon opens a dialog listing one row per alert.
     */
    private fun setupAlerts() {
        val alertsIcon = findViewById<ImageView>(R.id.weather_alerts)

        if (alerts.feed == null) {
            alertsIcon.visibility = View.GONE

            val cityStateTextView = findViewById<AppCompatTextView>(R.id.weather_city_state)
            val layoutParams = cityStateTextView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(0, mAct.getDP(12), mAct.getDP(64), mAct.getDP(12))
            return
        }

        alertsIcon.visibility = View.VISIBLE
        alertsIcon.setOnClickListener {
            val inflater = LayoutInflater.from(mAct)
            val dialogLayout = inflater.inflate(R.layout.weather_alert_dialog, null, false)
            val dialog = Dialog(mAct)

            dialog.setContentView(dialogLayout)
            // A transparent window background lets the layout's own background show.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            val alertLinear = dialog.findViewById<LinearLayout>(R.id.weather_alerts_linear)
            val close = dialog.findViewById<ImageView>(R.id.weather_alerts_close)
            close.setOnClickListener { dialog.dismiss() }
            // The rows are rebuilt on every tap from alerts.feed as it stands at that moment.
            for (item in alerts.feed!!) buildAlertItem(item, alertLinear)

            dialog.show()
        }
    }

    /**
     * Adds one row showing the alert's name and begin date in the alert's own UTC offset, followed
     * by a 1dp light-grey divider. Tapping the row opens the detail dialog with the same offset.
     */
    private fun buildAlertItem(alertItem: WeatherAlertsItem, linearLayout: LinearLayout) {
        val relativeLayout = RelativeLayout(mAct)
        relativeLayout.setBackgroundColor(mAct.resources.getColor(R.color.weather_card))
        relativeLayout.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        val textView = TextView(mAct)
        textView.textSize = 18f
        textView.setTextColor(mAct.resources.getColor(R.color.weather_dark_text))
        val textViewParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        textView.layoutParams = textViewParams
        val fmt = DateTimeFormat.forPattern("MM/dd/yy")

        // The UTC offset is read from the end of the ISO timestamp, e.g. "-05:00"
        val beginsISO = alertItem.timestamps.beginsISO;
        // The timestamp needs the shape yyyy-MM-ddTHH:mm:ss±hh:mm. Characters 19 to 21 hold the
        // sign and hours, e.g. "-05" gives -5, and from index 23 on come the minutes, e.g. "30"
        // gives 30, so the zone is -05:30. A shorter value, such as one ending in Z, makes
        // substring throw.
        val timeZoneHour = beginsISO.substring(19, 22).toInt()
        val timeZoneMinute = beginsISO.substring(23).toInt();

        val tz = DateTimeZone.forOffsetHoursMinutes(timeZoneHour, timeZoneMinute);

        // withZone keeps the parsed instant and changes only the zone used for printing, so the
        // printed date is the alert's local date rather than the device's.
        val parsedDate = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(beginsISO)
            .withZone(tz);
        textView.text = "${alertItem.details.name} - ${fmt.print(parsedDate)}"
        relativeLayout.addView(textView)
        val params = relativeLayout.layoutParams as LinearLayout.LayoutParams
        // A 10dp bottom margin separates the row from its divider.
        params.setMargins(0, 0, 0, mAct.getDP(10))
        linearLayout.addView(relativeLayout)

        val divider = View(mAct)
        divider.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            mAct.getDP(1)
        )
        (divider.layoutParams as LinearLayout.LayoutParams).setMargins(
            0,
            0,
            0,
            mAct.getDP(10)
        )
        divider.setBackgroundColor(Color.LTGRAY)
        linearLayout.addView(divider)

        relativeLayout.setOnClickListener {
            buildAlertDetailItem(alertItem, tz)
        }
    }

    /**
     * Opens a dialog with the alert's title, issue and expiry times in the given zone, body and
     * severity. OK and the close icon both dismiss it, and share sends those texts joined by
     * newlines.
     */
    private fun buildAlertDetailItem(alertItem: WeatherAlertsItem, timeZone: DateTimeZone) {
        val inflater = LayoutInflater.from(mAct)
        val dialogLayout =
            inflater.inflate(R.layout.weather_alert_dialog_detail, null, false)
        val dialog = Dialog(mAct)

        dialog.setContentView(dialogLayout)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val title = dialog.findViewById<AppCompatTextView>(R.id.weather_alerts_title)
        title.text = alertItem.details.name;

        // Dates print with the full month name, two-digit day and four-digit year; times print on
        // a 12-hour clock as hh:mm:ss with AM/PM.
        val fmt = DateTimeFormat.forPattern("MMMM dd, yyyy")
        val fmt2 = DateTimeFormat.forPattern("hh:mm:ss a")
        val parsedDateOne =
            ISODateTimeFormat.dateTimeNoMillis().parseDateTime(alertItem.timestamps.beginsISO)
                .withZone(timeZone)
        val parsedDateTwo =
            ISODateTimeFormat.dateTimeNoMillis().parseDateTime(alertItem.timestamps.expiresISO)
                .withZone(timeZone)

        val dateIssued = dialog.findViewById<AppCompatTextView>(R.id.weather_alerts_date_issued)
        dateIssued.text =
            "Date Issued: ${fmt.print(parsedDateOne)} at ${fmt2.print(parsedDateOne)}"

        val expires = dialog.findViewById<AppCompatTextView>(R.id.weather_alerts_expires)
        expires.text = "Expires: ${fmt.print(parsedDateTwo)} at ${fmt2.print(parsedDateTwo)}"

        val description = dialog.findViewById<AppCompatTextView>(R.id.weather_alerts_description)
        description.text = "Description: ${alertItem.details.body}"

        val severity = dialog.findViewById<AppCompatTextView>(R.id.weather_alerts_severity)
        // The severity letter is the part after the first dot of the type, so "XX.W" gives W and
        // "Warning". A type without a dot leaves the severity view with its layout text.
        val splitCode = alertItem.details.type.split(".")
        if (splitCode.size > 1) {
            val code = splitCode[1]
            severity.text = "Severity: ${getSeverity(code)}"
        }

        val close = dialog.findViewById<ImageView>(R.id.weather_alerts_close)
        close.setOnClickListener { dialog.dismiss() }

        val ok = dialog.findViewById<AppCompatTextView>(R.id.weather_alerts_ok)
        ok.setOnClickListener { dialog.dismiss() }

        val share = dialog.findViewById<AppCompatTextView>(R.id.weather_alerts_share)
        share.setOnClickListener {
            // The share text is read from what the views display at tap time, so it includes the
            // severity view's text even when it was not set above.
            val sb = "${dateIssued.text}\n${expires.text}\n\n${description.text}\n${severity.text}"
            mAct.share(sb)
        }

        dialog.show()
    }

    /**
     * Maps a one-letter code to a label; any other code, empty included, yields an empty string.
     */
    private fun getSeverity(code: String): String {
        return when (code) {
            "A" -> "Watch"
            "F" -> "Forecast"
            "O" -> "Outlook"
            "S" -> "Statement"
            "W" -> "Warning"
            "Y" -> "Advisory"
            else -> ""
        }
    }

    /**
     * Ends the loading state and fills the default header card from the first hourly entry, so
     * hourly.feed must be non-null and non-empty here.
     */
    private fun bind() {
        mAct.unblockLoadingChanges()
        mAct.stopLoading()

        val cityState = findViewById<AppCompatTextView>(R.id.weather_city_state)
        val statusTextView = default.findViewById<AppCompatTextView>(R.id.weather_status)
        val temperatureTextView = default.findViewById<AppCompatTextView>(R.id.weather_temp)
        val feelsLikeTextView =
            default.findViewById<AppCompatTextView>(R.id.weather_card_feels_like)
        val imageView = default.findViewById<ImageView>(R.id.weather_image)
        val lastUpdatedTextView =
            default.findViewById<AppCompatTextView>(R.id.weather_last_updated)

        // App mode shows the city from the arguments, and local mode shows a fixed label; both end
        // with a down triangle.
        cityState.text =
            if (locationUnits == LocationUnits.APP) "${arguments?.get("city")} \u25bc" else "Current Location \u25bc"
        statusTextView.text = hourly.feed!![0].title
        // The unit letter is written as a small-capital F or C character, unlike the plain °F and
        // °C used for feels-like.
        temperatureTextView.text =
            if (temperatureUnits == TemperatureUnits.FAHRENHEIT) "${toStringNA(hourly.feed!![0].tempF)}\u00b0\ua730"
            else "${toStringNA(hourly.feed!![0].tempC)}\u00b0\u1d04"
        feelsLikeTextView.text =
            "Feels like ${if (temperatureUnits == TemperatureUnits.FAHRENHEIT) "${toStringNA(hourly.feed!![0].feelslikeF)}°F" else "${toStringNA(hourly.feed!![0].feelslikeC)}°C"}"
        // The drawable name is the icon value up to its first dot, prefixed with "ic_". Names
        // containing "pcloudy" have every lowercase "p" turned into "m", so "pcloudy.png" becomes
        // ic_mcloudy. The icon must be non-null.
        var newIcon = hourly.feed!![0].icon!!.split(".")[0]
        if (newIcon.contains("pcloudy", true))
            newIcon = newIcon.replace("p", "m", false)
        // getIdentifier returns 0 when no drawable has that name.
        imageView.setImageResource(
            mAct.resources.getIdentifier("ic_$newIcon", "drawable", mAct.packageName)
        )

        setLastUpdatedTime(lastUpdatedTextView);

        val lastUpdatedTreeObserver = lastUpdatedTextView.viewTreeObserver

        val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener stays registered, so on every layout pass the corner card is
                // resized to the measured width plus 20dp, with a 24dp top margin. Only a changed
                // size is set, since setting it requests another layout pass.
                val size = objectSizes[lastUpdatedTextView]

                if (size != null) {
                    val width = size.first
                    val view =
                        default.findViewById<CardView>(R.id.weather_card_corner)
                    val paramsBackground = view.layoutParams as ConstraintLayout.LayoutParams
                    if (paramsBackground.width != width + mAct.getDP(20) || paramsBackground.topMargin != mAct.getDP(24)) {
                        paramsBackground.width = (width) + mAct.getDP(20)
                        paramsBackground.setMargins(0, mAct.getDP(24), 0, 0)
                        view.layoutParams = paramsBackground
                    }
                }
            }
        }

        // The previous listener is removed first, so repeated bind calls leave only one active on
        // this text view's observer.
        lastUpdatedLayoutListener?.let { lastUpdatedTreeObserver.removeOnGlobalLayoutListener(it) }
        lastUpdatedLayoutListener = onGlobalLayoutListener
        lastUpdatedTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)

        val settings = default.findViewById<ImageView>(R.id.weather_settings)
        val settingsCircle =
            default.findViewById<ImageView>(R.id.weather_settings_circle)


        // Without a toolbar, the card's settings circle opens WeatherSettings and reloads on
        // return, like the menu item; with a toolbar, both card icons are hidden.
        if (!usesToolbar) {
            settingsCircle.imageTintList =
                ColorStateList.valueOf(mAct.resources.getColor(R.color.weather_transparent))

            settingsCircle.setOnClickListener {
                val args = OCVArgs(
                    SerialPair("title", "Settings"),
                    SerialPair("analyticsID", arguments!!.get("analyticsID")),
                    SerialPair("usesToolbar", usesToolbar)
                )
                val settingsFragment =
                    WeatherSettings.newInstance(args, mAct)
                mAct.fragmentCoordinator.addOnFragmentPoppedListener({
                    onViewInflated()
                }, settingsFragment)
                mAct.fragmentCoordinator.newFragment(settingsFragment)
            }
        } else {
            settings.visibility = View.GONE
            settingsCircle.visibility = View.GONE
        }
    }


    /**
     * Creates the three pages, tied to this fragment's lifecycle and child fragment manager. Each
     * created fragment is stored in its holder, replacing any earlier one, so setupFABs and
     * updateFeeds act on the latest pages.
     */
    private inner class WeatherAdapter(manager: FragmentManager) :
        FragmentStateAdapter(manager, lifecycle) {

        override fun getItemCount() = 3

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> {
                    // The Current page gets both the hourly and daily feeds; the other two pages
                    // get only their own feed, under the key "feed".
                    val args = OCVArgs(
                        SerialPair("title", arguments!!.get("title")),
                        SerialPair("toolbar", usesToolbar),
                        SerialPair("analyticsID", arguments!!.get("analyticsID")),
                        SerialPair("latitude", latitude),
                        SerialPair("longitude", longitude),
                        SerialPair("temperatureUnits", temperatureUnits),
                        SerialPair("speedUnits", speedUnits),
                        SerialPair("lengthUnits", lengthUnits),
                        SerialPair("hourlyFeed", hourly.feed as java.io.Serializable?),
                        SerialPair("dailyFeed", daily.feed as java.io.Serializable?)
                    )
                    current.fragment = WeatherCurrent.newInstance(args, mAct)
                    current.fragment as Fragment
                }
                1 -> {
                    val args = OCVArgs(
                        SerialPair("title", arguments!!.get("title")),
                        SerialPair("toolbar", usesToolbar),
                        SerialPair("analyticsID", arguments!!.get("analyticsID")),
                        SerialPair("latitude", latitude),
                        SerialPair("longitude", longitude),
                        SerialPair("temperatureUnits", temperatureUnits),
                        SerialPair("speedUnits", speedUnits),
                        SerialPair("lengthUnits", lengthUnits),
                        SerialPair("feed", hourly.feed as java.io.Serializable?)
                    )
                    hourly.fragment = WeatherHourly.newInstance(args, mAct)
                    hourly.fragment as Fragment
                }
                else -> {
                    val args = OCVArgs(
                        SerialPair("title", arguments!!.get("title")),
                        SerialPair("toolbar", usesToolbar),
                        SerialPair("analyticsID", arguments!!.get("analyticsID")),
                        SerialPair("latitude", latitude),
                        SerialPair("longitude", longitude),
                        SerialPair("temperatureUnits", temperatureUnits),
                        SerialPair("speedUnits", speedUnits),
                        SerialPair("lengthUnits", lengthUnits),
                        SerialPair("feed", daily.feed as java.io.Serializable?)
                    )
                    daily.fragment = WeatherDaily.newInstance(args, mAct)
                    daily.fragment as Fragment
                }
            }

        }

    }

    /**
     * Stores the choice in the cache right away, where onViewInflated reads it, and flags a change
     * only when the mode differs. Picking LOCAL while already LOCAL leaves locationChanged as it
     * was.
     */
    private fun changeLocation(newLocation: LocationUnits) {
        mAct.transactionCoordinator.cache(
            "weather_location",
            "isUsingLocal",
            newLocation == LocationUnits.LOCAL
        )
        if (locationUnits != newLocation) locationChanged = true
        locationUnits = newLocation
    }

    /**
     * Opens the radar with the coordinates set by parseAlerts, under the keys "lat" and "long",
     * and re-runs onViewInflated when the radar is popped.
     */
    private fun callRadarFragment() {
        val args = OCVArgs(
            SerialPair("title", "Radar"),
            SerialPair("analyticsID", arguments!!.get("analyticsID")),
            SerialPair("lat", latitude),
            SerialPair("long", longitude)
        )
        val radarFragment = WeatherRadar.newInstance(args, mAct)
        mAct.fragmentCoordinator.addOnFragmentPoppedListener({
            onViewInflated()
        }, radarFragment)
        mAct.fragmentCoordinator.newFragment(radarFragment)
    }

    /**
     * Prints the current time in the device's default zone, e.g. "Last updated 3:07 PM".
     */
    private fun setLastUpdatedTime(textView: AppCompatTextView) {
        val fmt = DateTimeFormat.forPattern("h:mm a")
        val utc = DateTime()
        textView.text = "Last updated " + fmt.print(utc)
    }

    /**
     * Pushes the latest feeds into the pages the adapter created earlier. The Current page gets
     * mutable copies, the Hourly feed may be null, and the Daily feed must be non-null. Each cast
     * needs its page to exist.
     */
    private fun updateFeeds() {
        (current.fragment as WeatherCurrent).updateFeed(hourly.feed?.toMutableList(), daily.feed?.toMutableList())
        (hourly.fragment as WeatherHourly).updateFeed(hourly.feed)
        (daily.fragment as WeatherDaily).updateFeed(daily.feed!!)
    }

    private fun parseFeeds() {
        // All three requests start together, and their replies can arrive in any order. A new
        // round waits for all three of its own replies before build.
        alerts.parsed = false
        daily.parsed = false
        hourly.parsed = false
        noInternet = false
        // parseAlerts runs first and sets latitude and longitude synchronously, so the fields are
        // current before any reply can build pages from them.
        parseAlerts()
        parseDaily()
        parseHourly()
    }

    /**
     * Swaps the header to the alternate card and fills it from the first hourly entry with plain
     * °F and °C text. Unlike bind, it sets no weather icon, no city label and no corner resizing.
     */
    internal fun setupAlternateLayout() {
        default.visibility = View.GONE
        alternative.visibility = View.VISIBLE

        val statusTextView = alternative.findViewById<AppCompatTextView>(R.id.weather_status)
        val temperatureTextView = alternative.findViewById<AppCompatTextView>(R.id.weather_temp)
        val feelsLikeTextView =
            alternative.findViewById<AppCompatTextView>(R.id.weather_card_feels_like)
        val lastUpdatedTextView = alternative.findViewById<AppCompatTextView>(R.id.weather_last_updated)

        statusTextView.text = hourly.feed!![0].title
        temperatureTextView.text =
            if (temperatureUnits == TemperatureUnits.FAHRENHEIT) "${toStringNA(hourly.feed!![0].tempF)}°F"
            else "${toStringNA(hourly.feed!![0].tempC)}°C"
        feelsLikeTextView.text =
            "Feels like ${if (temperatureUnits == TemperatureUnits.FAHRENHEIT) "${toStringNA(hourly.feed!![0].feelslikeF)}°F" else "${toStringNA(hourly.feed!![0].feelslikeC)}°C"}"

        setLastUpdatedTime(lastUpdatedTextView)

        val settings = alternative.findViewById<ImageView>(R.id.weather_settings)
        val settingsCircle = alternative.findViewById<ImageView>(R.id.weather_settings_circle)

        // Uses the same settings wiring as bind, applied to the alternate card's icons.
        if (!usesToolbar) {
            settingsCircle.imageTintList =
                ColorStateList.valueOf(mAct.resources.getColor(R.color.weather_transparent))

            settingsCircle.setOnClickListener {
                val args = OCVArgs(
                    SerialPair("title", "Settings"),
                    SerialPair("analyticsID", arguments!!.get("analyticsID")),
                    SerialPair("usesToolbar", usesToolbar)
                )
                val settingsFragment =
                    WeatherSettings.newInstance(args, mAct)
                mAct.fragmentCoordinator.addOnFragmentPoppedListener({
                    onViewInflated()
                }, settingsFragment)
                mAct.fragmentCoordinator.newFragment(settingsFragment)
            }
        } else {
            settings.visibility = View.GONE
            settingsCircle.visibility = View.GONE
        }
    }
}
