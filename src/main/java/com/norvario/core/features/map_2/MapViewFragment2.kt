/*
 * Shows a feed of map points as clustered pins on a Google map, and lets the user search and
 * filter them, open a legend, switch the map type, jump to their own location and drop their own
 * pins. onViewInflated reads the feed and its points from the arguments and wires every button.
 * onMapReady stores the GoogleMap and, once the map has loaded, passes either all pins or the
 * feed's filtered pins to setUpClusterer, which refills the ClusterManager through addItems and
 * then places the camera. The search dialog writes its choices straight into the shared MapV4Feed,
 * and the search button runs each pin through pinDoesMatchSearchParameters to build filteredPins.
 * When the fragment is hidden, the camera target and zoom go to the activity's transaction
 * coordinator under "map", and they come back when it is shown again.
 */
package com.norvario.core.features.map_2

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed
import com.norvario.core.utility.OCVArgs

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

/**
 * Registered as the OnMapReadyCallback through getMapAsync(this) in onResume, so a fresh GoogleMap
 * reaches onMapReady after every resume.
 */
class MapViewFragment2 : OCVFragment(), OnMapReadyCallback {

    /**
     * Hosting MapView, assigned in onViewInflated; the fragment lifecycle callbacks below forward
     * to it.
     */
    private var map: MapView? = null
    /**
     * Live map handle: set in onMapReady and set to null in onPause, so code that runs while
     * paused sees null here.
     */
    internal var gMap: GoogleMap? = null
    /**
     * Radar overlay image; Glide reloads it for the visible bounds, and onResume hides it with
     * alpha 0.
     */
    private var radar: ImageView? = null
    /**
     * When true, the second getMapAsync in onViewInflated applies the raw map style resource.
     */
    private var nightMode: Boolean = false
    /**
     * Set in onViewInflated; it also holds the search state (text, checked flags, favorites, user
     * dates) that is shared by the dialog and the filter checks.
     */
    internal lateinit var mapFeed: MapV4Feed
    /**
     * Created on the first setUpClusterer call and reused after that; addItems replaces its items
     * on each call.
     */
    private var clusterManager: ClusterManager<MapPoint>? = null
    /**
     * Saved camera state loaded in setUpUserVisibleHint; addItems animates here instead of fitting
     * the pin bounds, but only when both this and userTarget are non-null.
     */
    private var userZoom: Float? = null
    private var userTarget: LatLng? = null
    /**
     * Every feed point plus the pins the user drops; the clusterer draws these whenever no filter
     * is active.
     */
    internal var mapPins: MutableList<MapPoint> = ArrayList()
    /**
     * Set by addItems after it places the camera, and cleared in onStop; setUserVisibleHint
     * rebuilds the clusters only while this is true.
     */
    private var initialized: Boolean = false
    private var latLngBound: LatLngBounds? = null
    /**
     * The first camera change jumps with moveCamera and later ones animate; mapZoom clears this
     * flag, but the empty branch of addItems does not.
     */
    private var firstRun: Boolean = true
    /**
     * Set in onViewInflated when any pin has a nonzero start date and a nonzero end date;
     * otherwise the search dialog hides its date row.
     */
    private var useDateFiltering: Boolean = false
    /**
     * Pin-drop callback built by the Places button and called from onActivityResult; if it is read
     * before it is assigned, the exception is caught there.
     */
    private lateinit var del: (LatLng) -> Unit
    /**
     * Option strings: "userZoom" centers the map on the device location and turns off fitting to
     * the pin bounds.
     */
    private lateinit var subtypes: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast targets a non-null type, so a missing "subtypes" argument throws here.
        subtypes = arguments?.get("subtypes") as ArrayList<String>
        // The instance is kept across configuration changes, so fields such as mapPins and the
        // user-dropped pins survive.
        this.retainInstance = true
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
        // The map is requested again because onPause cleared gMap; the result arrives in
        // onMapReady.
        map?.getMapAsync(this)
        radar?.alpha = 0f
    }

    override fun onStart() {
        super.onStart()
        map?.onStart()
    }

    override fun onStop() {
        super.onStop()
        map?.onStop()
        // Stops setUserVisibleHint from rebuilding the clusters until addItems has placed the
        // camera again.
        initialized = false

    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
        gMap = null
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
        // Clearing the saved camera means the next instance fits the pin bounds instead of
        // restoring the old view.
        mAct.transactionCoordinator.cache("map","userTarget", null)
        mAct.transactionCoordinator.cache("map","userZoom", null)
    }

    /**
     * On show, restores the saved camera; on hide, saves it. The target is stored as a Pair of
     * latitude and longitude and rebuilt as a LatLng when loaded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            (mAct.transactionCoordinator.load("map","userTarget") as Pair<Double, Double>?)?.let{
                userTarget = LatLng(it.first,it.second)
            }
            userZoom = mAct.transactionCoordinator.load("map","userZoom") as Float?
        } else {
            mAct.transactionCoordinator.cache("map","userTarget", gMap?.cameraPosition?.target?.let {
                Pair(it.latitude,it.longitude)
            })
            mAct.transactionCoordinator.cache("map","userZoom", gMap?.cameraPosition?.zoom)
        }
        // The clusters are rebuilt only when the map exists and addItems has already run; the list
        // depends on whether a search is active.
        if (isVisibleToUser && initialized && gMap != null && map != null) {
            if (!mapFeed.isFiltering) {
                setUpClusterer(gMap!!, mapPins)
            } else {
                setUpClusterer(gMap!!, mapFeed.filteredPins)
            }
        }
    }

    /**
     * Turns on indoor maps and buildings, turns on the my-location layer when permission is
     * granted, and with "userZoom" centers on the device at zoom 15. Clustering is deferred to the
     * map-loaded callback, while finishLoading runs at once without waiting for it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        googleMap.setIndoorEnabled(true)
        googleMap.setBuildingsEnabled(true)
        if (mAct.permissionCoordinator.requestLocationPermissions()) {
            googleMap.isMyLocationEnabled = true
        }
        if (subtypes.contains("userZoom")) {
            mAct.locationCoordinator.location
            if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                val pair = mAct.locationCoordinator.latLon
                if (pair != null) {
                    // The !! throws if the coordinator returns a pair with a null part.
                    val value = pair.first!!
                    val value2 = pair.second!!
                    mapZoom("userZoom", LatLng(value, value2), null)
                } else {
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                }
            }
        }
        // Runs once the map has finished rendering, and draws the filtered pins while a search is
        // active.
        googleMap.setOnMapLoadedCallback {
            if (!mapFeed.isFiltering) {
                setUpClusterer(gMap!!, mapPins)
            } else {
                setUpClusterer(gMap!!, mapFeed.filteredPins)

            }
        }
        finishLoading()
    }

    /**
     * "userZoom" centers myLocation at zoom 15, and "default" fits bounds with 100 px of padding.
     * Any other string moves nothing but still clears firstRun. Example: the first call jumps
     * straight there, and every later call animates.
     */
    private fun mapZoom(zoom: String, myLocation: LatLng?, bounds: LatLngBounds?) {
        if (zoom == "userZoom") {
            if (firstRun) {
                gMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15f))
            } else {
                gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15f))
            }
        } else if (zoom == "default") {
            if (firstRun) {
                gMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,100))
            } else {
                gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100))
            }
        }
        firstRun = false
    }

    /**
     * Looks for a "featureID" entry in the point's extra map. If one is found, that manifest
     * feature runs through ManifestActionRunner; if not, MapDetailViewFragment2 opens with the
     * point and the feed.
     */
    private fun openDetail(mapMarker: MapPoint) {
        var featureID: String = ""
        var hasID = false
        val extra = mapMarker.extra
        if (extra != null) {
            for (key in extra.keys) {
                if (key == "featureID") {
                    featureID = extra[key] as String
                    hasID = true
                }
            }
        }
        if (hasID) {
            // The cast throws if the host activity is not a ManifestActivity.
            val manifest = (mAct as ManifestActivity).manifest
            // The !! throws when the manifest has no feature with this id.
            ManifestActionRunner.getInstance(mAct)?.runFeature(manifest, manifest.features[featureID]!!, OCVDialog.currentDialog)
        } else {
            mAct.fragmentCoordinator.newFragment(MapDetailViewFragment2.newInstance(OCVArgs(android.util.Pair("item", mapMarker), android.util.Pair("map", mapFeed)), mAct))
        }
    }

    /**
     * Refills the cluster manager, then attaches a new renderer and routes the map's camera-idle,
     * marker-click and info-window events to the manager. Each call replaces the renderer and the
     * listeners. With a null gMap the manager is built with null, and gMap!! below throws.
     */
    internal fun setUpClusterer(gMap: GoogleMap?, mapMarkers: List<MapPoint>) {
        // Setup cluster manager if needed
        if (clusterManager == null) {
            clusterManager = ClusterManager<MapPoint>(mAct, gMap)
        }
        // Refresh pins
        addItems(mapMarkers)
        // A new renderer is built on every call, so each refresh also applies "noClustering"
        // again.
        val renderer = MapClusterRenderer(mAct, gMap!!, clusterManager!!, mapFeed)

        //If we pass noClustering, don't cluster.
        val testForClustering = arguments?.get("subtypes") as ArrayList<String>?
        if (testForClustering != null && testForClustering.contains("noClustering")) {
            renderer.useClustering(false)
        }
        clusterManager?.renderer = renderer
        // The ClusterManager needs these listeners to recluster when the camera stops and to pass
        // clicks on to the item listeners below.
        gMap.setOnInfoWindowClickListener(clusterManager)
        gMap.setOnCameraIdleListener(clusterManager)
        gMap.setOnMarkerClickListener(clusterManager)
        // Clicking on an item in the cluster will open a detail view
        clusterManager?.setOnClusterItemClickListener {
            if (it != null) {
                // User-dropped pins have no detail view, so clicks on them are ignored.
                if (it.pinType != "userGenerated") {
                    openDetail(it)
                }
            }
            // Returning false lets the map's default marker handling run too, such as opening the
            // info window.
            return@setOnClusterItemClickListener false
        }
        clusterManager?.setOnClusterItemInfoWindowClickListener {
            if (it != null) {
                if (it.pinType != "userGenerated") {
                    openDetail(it)
                }
            }

        }
    }

    /**
     * Clears the manager and adds every pin whose latitude and longitude strings are not both
     * "0.0", collecting their positions into bounds. The test compares strings, so "0" passes.
     * Example: pins at ("0.0","0.0") and ("10","20") give counter 1 and bounds that are a single
     * point.
     */
    private fun addItems(mapMarkers: List<MapPoint>) {
        clusterManager?.clearItems()
        val builder: LatLngBounds.Builder = LatLngBounds.Builder()
        var counter: Int = 0
        if (!mapMarkers.isEmpty()) {
            for (marker in mapMarkers) {
                if (!(marker.latitude == "0.0" && marker.longitude == "0.0")) {
                    val latLng = marker.position
                    builder.include(latLng)
                    counter++
                    clusterManager?.addItem(marker)
                }
            }

            //Move/zoom camera once the pins have been corralled.
            if (counter > 0 && gMap != null) {
                // The builder throws if it holds no points; the counter > 0 check above prevents
                // that.
                val bounds = builder.build()
                // With "userZoom" the camera stays where onMapReady put it, and initialized stays
                // false.
                if (!subtypes.contains("userZoom")) {
                    if (userTarget != null && userZoom != null) {
                        // A restored camera state takes priority over fitting the pins.
                        gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(userTarget, userZoom as Float))
                    } else {
                        mapZoom("default", null, bounds)
                    }
                    latLngBound = bounds
                    initialized = true
                }
            }
        } else {
            // An empty list shows a fixed overview at zoom 3, tilted 70 degrees; this branch
            // leaves firstRun unchanged.
            val latLng = LatLng(37.0902,-95.7129)
            val position = CameraPosition.Builder().target(latLng).zoom(3f).tilt(70f).build()
            if (firstRun) {
                gMap?.moveCamera(CameraUpdateFactory.newCameraPosition(position))
            } else {
                gMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
            }
        }

    }

    /**
     * Called once the layout is inflated. It sets up Places, colors the controls, reads the feed,
     * decides whether date filtering applies, configures the map through a second getMapAsync, and
     * attaches the handlers for the five buttons.
     */
    override fun onViewInflated() {
        // Set up the Places API
        Places.initialize(mAct, "YOUR_PLACES_API_KEY")
        // Places must be initialized before the Autocomplete intent is built in the drop-pin
        // handler.
        Places.createClient(mAct)
        // Dynamically update UI based on preferences
        map = findViewById(R.id.map_view)
        radar = findViewById(R.id.weather_radar_gif)
        mAct.updateBGToAppColor(findViewById(R.id.buttonbar))
        mAct.updateBGToAppColor(findViewById(R.id.weather_transparency_bar))

        // Build UI
        val layerbutton = findViewById<MaterialIconView>(R.id.layerbutton)
        val near_me = findViewById<MaterialIconView>(R.id.near_me)
        val droppin = findViewById<MaterialIconView>(R.id.droppin)
        val mapsearch = findViewById<MaterialIconView>(R.id.searchbutton)
        val legend = findViewById<MaterialIconView>(R.id.legendbutton)

        //Color the icons based on theme
        val typedValue = TypedValue()
        val theme = mAct.theme
        // With resolveRefs true, typedValue.data holds the final color value of the
        // foregroundColor theme attribute.
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        @ColorInt val color = typedValue.data
        layerbutton.setColor(color)
        near_me.setColor(color)
        droppin.setColor(color)
        mapsearch.setColor(color)
        legend.setColor(color)

        //Pull in our map points
        mapFeed = arguments?.get("mapFeed") as MapV4Feed
        mapPins = mapFeed.points

        // Date filtering is only offered when a pin carries a start and an end date
        for(point: MapPoint in mapPins) {
            // A zero date counts as unset, the same as null.
            if (point.startDate != null && point.startDate != 0L && point.endDate != null && point.endDate != 0L) {
                useDateFiltering = true
            }
        }

        // MapView requires onCreate before its other lifecycle calls; passing null restores no
        // saved map state.
        map?.onCreate(null)

        // Separate from onMapReady: applies the night style, the location layer and radar
        // reloading, then moves to the current center at zoom 12 and loads the radar once.
        map?.getMapAsync { googleMap ->
            if (nightMode) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mAct, R.raw.style_json))
            }
            if (mAct.permissionCoordinator.requestPermissionWithForce(41)) {
                googleMap.isMyLocationEnabled = true
            }

            //Set initial bounds of the map to the view.
            CameraUpdateFactory.newLatLngZoom(googleMap.getProjection().getVisibleRegion().latLngBounds.center, 12f)

            // Each camera move reloads the radar image for the newly visible bounds.
            googleMap.setOnCameraMoveListener {
                Glide.with(mAct)
                        .load(getRadarUrl(googleMap.projection.visibleRegion.latLngBounds))
                        .into(radar!!)
            }


            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getProjection().getVisibleRegion().latLngBounds.center, 12f))
            Glide.with(mAct)
                    .load(getRadarUrl(googleMap.projection.visibleRegion.latLngBounds))
                    .into(radar!!)
        }

        // Now we're looking for layerbutton clicks
        layerbutton.setOnClickListener {
            // Toggle between the normal and hybrid map types
            if (gMap?.mapType == GoogleMap.MAP_TYPE_NORMAL) {
                gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
            } else {
                gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }

        // Needs permission, a coordinator fix and the map's own my-location. If all three are
        // present, it pans to that spot and keeps the zoom.
        near_me.setOnClickListener {
            mAct.locationCoordinator.location
            if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                val myLocation = gMap?.myLocation
                if (mAct.locationCoordinator.latLon != null && myLocation != null) {
                    val latLng = LatLng(myLocation.latitude, myLocation.longitude)
                    gMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
                } else {
                    mAct.displayToast("Couldn't get your location!")
                }
            } else {
                mAct.displayToast("Location permissions have not been granted.")
            }
        }

        // Builds a new dialog from the feed's current state on each tap. Edits write straight into
        // mapFeed, so Cancel stops filtering but keeps the text, the checks and the dates for the
        // next time the dialog opens.
        mapsearch.setOnClickListener {
            val searchDialog = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_search, null, false) as ScrollView
            mAct.updateBGToAppColor(searchDialog.findViewById(R.id.searchBar))
            mAct.updateBGToAppColor(searchDialog.findViewById(R.id.map_search_cancel))
            mAct.updateBGToAppColor(searchDialog.findViewById(R.id.map_search_clear))
            mAct.updateBGToAppColor(searchDialog.findViewById(R.id.map_search))
            val searchText = searchDialog.findViewById<TextView>(R.id.search)
            val countySelect = searchDialog.findViewById<AppCompatSpinner>(R.id.map_search_county_select)
            val countyContainer = searchDialog.findViewById<RelativeLayout>(R.id.map_search_county_container)
            val citySelect = searchDialog.findViewById<AppCompatSpinner>(R.id.map_search_city_select)
            val cityContainer = searchDialog.findViewById<RelativeLayout>(R.id.map_search_city_container)
            val tagsContainer = searchDialog.findViewById<RelativeLayout>(R.id.map_search_tags_container)
            val tagsSelect = searchDialog.findViewById<AppCompatSpinner>(R.id.map_search_tags_select)
            val typeSelect = searchDialog.findViewById<AppCompatSpinner>(R.id.map_search_type_select)
            val favoritesSwitch = searchDialog.findViewById<SwitchCompat>(R.id.map_search_favorites)
            val dateContainer = searchDialog.findViewById<RelativeLayout>(R.id.map_search_date_container)
            val startDateButton = searchDialog.findViewById<Button>(R.id.map_search_start)
            val endDateButton = searchDialog.findViewById<Button>(R.id.map_search_end)
            val clearButton = searchDialog.findViewById<Button>(R.id.map_search_clear)
            val cancelButton = searchDialog.findViewById<Button>(R.id.map_search_cancel)
            val searchButton = searchDialog.findViewById<Button>(R.id.map_search)

            // The primary filter spinner is hidden when the feed parsed no filters.
            if (mapFeed.parsedFilters.isNullOrEmpty()) {
                countyContainer.visibility = View.GONE
            }
            // The city selector is only shown when a checked filter has secondary filters
            var showCity = false
            mapFeed.parsedFilters?.let { filters ->
                for (filter in filters) {
                    if (filter.isChecked && filter.secondaryFilters != null) {
                        showCity = true
                    }
                }
            }
            cityContainer.visibility = if (showCity) View.VISIBLE else View.GONE
            if (mapFeed.parsedTags.isNullOrEmpty()) {
                tagsContainer.visibility = View.GONE
            }
            if (!useDateFiltering) {
                dateContainer.visibility = View.GONE
            }

            searchText.text = mapFeed.searchText
            searchText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke is stored in the feed; null text becomes empty.
                    mapFeed.searchText = s?.toString() ?: ""
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            // All three adapters come from one factory. Its listener rebuilds the secondary
            // spinner from mapFeed.secondaryFilters and checks city visibility again with the same
            // rule as above.
            val factory = MapFilterSpinnerFactory(mAct)
                    .setLayoutId(R.layout.check_spinner_item)
                    .setFilters(mapFeed.parsedFilters)
                    .setTypes(mapFeed.pinTypes)
                    .setTags(mapFeed.parsedTags)
                    .setListener {
                        citySelect.adapter = MapFilterSpinnerFactory(mAct)
                                .setLayoutId(R.layout.check_spinner_item)
                                .setFilters(mapFeed.secondaryFilters)
                                .generateFilter()
                        // This resets the showCity variable captured from the dialog setup, so the
                        // visibility reflects only the current checks.
                        showCity = false
                        mapFeed.parsedFilters?.let { filters ->
                            for (filter in filters) {
                                if (filter.isChecked && filter.secondaryFilters != null) {
                                    showCity = true
                                }
                            }
                        }
                        cityContainer.visibility = if (!showCity) View.GONE else View.VISIBLE
                    }
            countySelect.adapter = factory.generateFilter()
            typeSelect.adapter = factory.generateType()
            tagsSelect.adapter = factory.generateTag()

            favoritesSwitch.isChecked = mapFeed.searchFavoritesOnly
            favoritesSwitch.setOnCheckedChangeListener { _, isChecked ->
                mapFeed.searchFavoritesOnly = isChecked
            }

            // Feed dates are in epoch seconds
            if (mapFeed.minDate != null && mapFeed.minDate != false) {
                val formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
                startDateButton.text = OffsetDateTime.ofInstant(Instant.ofEpochSecond((mapFeed.minDate as Double).toLong()), ZoneId.systemDefault()).format(formatter)
            }
            if (mapFeed.maxDate != null && mapFeed.maxDate != false) {
                val formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
                endDateButton.text = OffsetDateTime.ofInstant(Instant.ofEpochSecond((mapFeed.maxDate as Double).toLong()), ZoneId.systemDefault()).format(formatter)
            }

            // The picker opens at the feed minimum, converted from seconds to milliseconds, and
            // will not go below it. Only the date of `picked` is set, so userStartDate keeps the
            // current time of day.
            startDateButton.setOnClickListener {
                val calendar = Calendar.getInstance()
                val minDate = mapFeed.minDate
                if (minDate is Double) {
                    calendar.timeInMillis = minDate.toLong() * 1000
                }
                val dialog = DatePickerDialog(mAct, R.style.DatePickerDialog, { _, year, month, dayOfMonth ->
                    val picked = Calendar.getInstance()
                    picked.set(year, month, dayOfMonth)
                    mapFeed.userStartDate = picked.timeInMillis / 1000
                    startDateButton.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(picked.time)
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                dialog.datePicker.minDate = calendar.timeInMillis
                dialog.show()
            }

            endDateButton.setOnClickListener {
                val calendar = Calendar.getInstance()
                val maxDate = mapFeed.maxDate
                if (maxDate is Double) {
                    calendar.timeInMillis = maxDate.toLong() * 1000
                }
                val dialog = DatePickerDialog(mAct, R.style.DatePickerDialog, { _, year, month, dayOfMonth ->
                    val picked = Calendar.getInstance()
                    picked.set(year, month, dayOfMonth)
                    mapFeed.userEndDate = picked.timeInMillis / 1000
                    endDateButton.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(picked.time)
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                // The end picker is capped at the feed maximum, or at the current moment when
                // maxDate is not a Double.
                dialog.datePicker.maxDate = calendar.timeInMillis
                dialog.show()
            }

            // Resets the text, every primary, secondary, type and tag check, and the favorites
            // setting, puts the user dates back to the feed bounds, redraws all pins, and then
            // reopens the dialog.
            clearButton.setOnClickListener {
                mapFeed.isFiltering = false
                searchText.text = ""
                mapFeed.searchText = ""
                mapFeed.parsedFilters?.let { filters ->
                    for (filter in filters) {
                        filter.isChecked = false
                        val secondaryFilters = filter.secondaryFilters ?: continue
                        for (secondary in secondaryFilters) {
                            secondary.isChecked = false
                        }
                    }
                }
                mapFeed.pinTypes?.values?.let { types ->
                    for (type in types) {
                        type.isChecked = false
                    }
                }
                mapFeed.parsedTags?.let { tags ->
                    for (tag in tags) {
                        tag.isChecked = false
                    }
                }
                mapFeed.searchFavoritesOnly = false
                // Feed bounds are truncated to whole seconds. A missing or false bound gives 0,
                // which the date check reads as unset.
                mapFeed.userStartDate = mapFeed.minDate?.let { (it as? Double)?.toLong() } ?: 0L
                mapFeed.userEndDate = mapFeed.maxDate?.let { (it as? Double)?.toLong() } ?: 0L
                setUpClusterer(gMap, mapPins)
                // The current dialog is dismissed before callOnClick builds a new one from the
                // cleared feed.
                OCVDialog.dismiss()
                // Reopen the search dialog with the cleared values
                mapsearch.callOnClick()
            }

            cancelButton.setOnClickListener {
                mapFeed.isFiltering = false
                setUpClusterer(gMap, mapPins)
                OCVDialog.dismiss()
            }

            // Collects the checked tags, type titles, primary filters and the secondary filters
            // under checked primaries, then keeps each pin that passes every check and redraws
            // only those pins.
            searchButton.setOnClickListener {
                // Removes the old markers from the map; setUpClusterer then refills the manager.
                gMap?.clear()
                mAct.startLoading()
                mapFeed.isFiltering = true
                mapFeed.filteredPins = ArrayList()
                val activeTags: MutableList<String> = ArrayList()
                val activeTypes: MutableList<String> = ArrayList()
                val activeFilters: MutableList<String> = ArrayList()
                val activeSubfilters: MutableList<String> = ArrayList()
                mapFeed.parsedTags?.let { tags ->
                    for (tag in tags) {
                        if (tag.isChecked) {
                            activeTags.add(tag.value)
                        }
                    }
                }
                mapFeed.pinTypes?.values?.let { types ->
                    for (type in types) {
                        if (type.isChecked) {
                            // Throws if a checked type has no title.
                            activeTypes.add(type.title!!)
                        }
                    }
                }
                mapFeed.parsedFilters?.let { filters ->
                    for (filter in filters) {
                        if (filter.isChecked) {
                            activeFilters.add(filter.value)
                            // Secondary filters are collected only for checked primaries.
                            val secondaryFilters = filter.secondaryFilters ?: continue
                            for (secondary in secondaryFilters) {
                                if (secondary.isChecked) {
                                    activeSubfilters.add(secondary.value)
                                }
                            }
                        }
                    }
                }
                for (pin in mapPins) {
                    if (pinDoesMatchSearchParameters(pin, mapFeed.searchText, activeTags, activeTypes, activeFilters, activeSubfilters)) {
                        mapFeed.filteredPins.add(pin)
                    }
                }
                setUpClusterer(gMap, mapFeed.filteredPins)
                OCVDialog.dismiss()
                mAct.stopLoading()
            }

            OCVDialog.createDialog(mAct, "Search & Filter", searchDialog)
        }

        // Lists every pin type, sorted by the types' own ordering, with its marker bitmap and
        // title.
        legend.setOnClickListener {
            val legendDialog = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_legend, null, false) as RecyclerView
            legendDialog.layoutManager = LinearLayoutManager(mAct)
            // The !! throws when the feed has no pin types.
            val pinTypes = Vector(mapFeed.pinTypes!!.values)
            pinTypes.sort()

            //Map legend adapter
            legendDialog.adapter = object : RecyclerView.Adapter<LegendViewHolder>() {

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder =
                    LegendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.map_legend_item, parent, false))

                override fun onBindViewHolder(holder: LegendViewHolder, position: Int) {
                    val item = pinTypes[position]
                    holder.icon.setImageBitmap(item.getMarker(resources))
                    holder.name.setText(item.title)
                }

                override fun getItemCount(): Int =
                    pinTypes.size
            }
            OCVDialog.createDialog(mAct, "Legend", legendDialog)
        }

        gMap?.animateCamera(CameraUpdateFactory.newLatLng(gMap?.projection!!.visibleRegion.latLngBounds.center))

        // Offers three ways to drop a pin: a Places search, typed coordinates, or the map center.
        // Each adds a "userGenerated" point to mapPins, clears the map and redraws the active
        // list, so while filtering the new pin is not among the pins drawn.
        droppin.setOnClickListener {
            val holder = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_drop_pin, null, false) as ScrollView
            val manualButton: Button = holder.findViewById(R.id.pin_placement_manual)
            val cancelButton: Button = holder.findViewById(R.id.pin_placement_cancel)
            val locationButton: Button = holder.findViewById(R.id.pin_placement_location)
            val latLongButton: Button = holder.findViewById(R.id.pin_placement_latlong)
            mAct.updateBGToAppColor(cancelButton)
            mAct.updateBGToAppColor(holder.findViewById(R.id.location_input_background))
            mAct.updateBGToAppColor(holder.findViewById(R.id.latlng_input_background))

            cancelButton.setOnClickListener {
                OCVDialog.dismiss()
            }

            // Drop a pin at a place picked through Places autocomplete
            locationButton.setOnClickListener {
                // The chooser dialog closes before the autocomplete overlay starts.
                OCVDialog.dismiss()
                // Only LAT_LNG is requested, because del uses only the place's coordinates.
                val fields = listOf(Place.Field.LAT_LNG)
                val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(mAct)
                // Stored so that onActivityResult can finish the drop after the autocomplete
                // activity returns.
                del = { latLng ->
                    val point = MapPoint()
                    point.titleRaw = "User Pin"
                    point.latitude = latLng.latitude.toString()
                    point.longitude = latLng.longitude.toString()
                    point.pinType = "userGenerated"
                    mapPins.add(point)
                    gMap?.clear()
                    if (!mapFeed.isFiltering) {
                        setUpClusterer(gMap, mapPins)
                    } else {
                        setUpClusterer(gMap, mapFeed.filteredPins)
                    }
                }
                // onActivityResult switches on the result code only.
                startActivityForResult(intent, 9090)
            }

            latLongButton.setOnClickListener {
                val latLngDialog = LayoutInflater.from(mAct).inflate(R.layout.dialog_drop_pin_latlng, null, false) as ScrollView
                val latSelector: EditText = latLngDialog.findViewById(R.id.drop_pin_lat_selector)
                val longSelector: EditText = latLngDialog.findViewById(R.id.drop_pin_long_selector)
                val latLngContainer: LinearLayout = latLngDialog.findViewById(R.id.latlng_input_container)
                val dropButton: Button = latLngDialog.findViewById(R.id.drop_pin_latlng_drop)
                val cancelLatLngButton: Button = latLngDialog.findViewById(R.id.drop_pin_latlng_cancel)
                mAct.updateBGToAppColor(cancelLatLngButton)
                mAct.updateBGToAppColor(dropButton)
                mAct.updateBGToAppColor(latLngDialog.findViewById(R.id.latlng_input_background))

                dropButton.setOnClickListener {
                    if (latSelector.text.toString() != "" && longSelector.text.toString() != "") {
                        val point = MapPoint()
                        point.titleRaw = "User Pin"
                        point.latitude = latSelector.text.toString()
                        point.longitude = longSelector.text.toString()
                        point.pinType = "userGenerated"
                        // Both ranges include their ends: latitude 90.0 is accepted, 90.5 is
                        // refused, and longitude -180.0 is accepted.
                        if (point.latitude!!.toDouble() in -90.0..90.0 && point.longitude!!.toDouble() in -180.0..180.0) {
                            mapPins.add(point)
                            latLngContainer.visibility = View.GONE
                            gMap?.clear()
                            if (!mapFeed.isFiltering) {
                                setUpClusterer(gMap!!, mapPins)
                            } else {
                                setUpClusterer(gMap!!, mapFeed.filteredPins)
                            }
                            OCVDialog.dismiss()
                        } else {
                            mAct.displayToast("Latitude or Longitude out of bounds!")
                        }
                    } else {
                        mAct.displayToast("Fill in the latitude and/or longitude.")
                    }
                }
                cancelLatLngButton.setOnClickListener {
                    OCVDialog.dismiss()
                }
                // The chooser dialog is dismissed before the latitude/longitude dialog is shown.
                OCVDialog.dismiss()
                OCVDialog.createDialog(mAct, "Drop Pin by Latitude/Longitude", latLngDialog)
            }

            // Drop a pin at the center of the map
            manualButton.setOnClickListener {
                OCVDialog.dismiss()
                val pinIndicator = findViewById<ImageView>(R.id.manual_drop_indicator)
                val container = findViewById<LinearLayout>(R.id.manual_pin_drop_container)
                val cancelDropButton = findViewById<Button>(R.id.manual_drop_pin_cancel)
                val dropPinButton = findViewById<Button>(R.id.manual_drop_pin_button)
                pinIndicator.visibility = View.VISIBLE
                val enterAnimation = AnimationUtils.loadAnimation(mAct, R.anim.enter_left)
                val leaveAnimation = AnimationUtils.loadAnimation(mAct, R.anim.leave_right)
                container.visibility = View.VISIBLE
                container.startAnimation(enterAnimation)
                container.alpha = 0.7f
                dropPinButton.setOnClickListener {
                    container.startAnimation(leaveAnimation)
                    pinIndicator.visibility = View.GONE
                    container.visibility = View.GONE
                    // The !! throws if the map was cleared by onPause while the bar was still
                    // shown.
                    val target = gMap!!.cameraPosition.target
                    val point = MapPoint()
                    point.titleRaw = "User Pin"
                    point.latitude = target.latitude.toString()
                    point.longitude = target.longitude.toString()
                    point.pinType = "userGenerated"
                    mapPins.add(point)
                    gMap?.clear()
                    if (!mapFeed.isFiltering) {
                        setUpClusterer(gMap!!, mapPins)
                    } else {
                        setUpClusterer(gMap!!, mapFeed.filteredPins)
                    }
                }
                cancelDropButton.setOnClickListener {
                    container.startAnimation(leaveAnimation)
                    pinIndicator.visibility = View.GONE
                    container.visibility = View.GONE
                }
            }
            OCVDialog.createDialog(mAct, "Place a Pin", holder)
        }
    }

    override fun onClick(v: View) {

    }

    /*Private Methods*/
    private fun getRadarUrl(bounds: LatLngBounds): String {
        return ("http://radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite?maxlat="
                + bounds.northeast.latitude + "&" + "maxlon=" + bounds.northeast.longitude + "&" + "minlat=" + bounds.southwest.latitude + "&" + "minlon=" + bounds.southwest.longitude
                + "&rainsnow=1&smooth=1&frame=0&num=10&alpha=0.5&delay=30&cors=1&theext=.gif&nodebug=1&png=0&min=1&noclutter=1&radar_bitmap=1&noclutter_mask=1&brand=wundermap&reproj.automerc=1&width="
                + map?.width?.div(4) + "&height=" + map?.height?.div(4)
                + "&timelabel=1&timelabel.x=10&timelabel.y=20")
    }


    /**
     * Only RESULT_OK is handled. A null intent, a place with no coordinates or an unassigned del
     * throws inside the try and is printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(resultCode) {
            RESULT_OK -> try {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                val latlng = place.latLng
                del(latlng!!)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyOptionsMenu() {
        setMenuVisibility(false)
    }

    override fun onDestroyView() {
        // Hides the menu before the view is torn down.
        onDestroyOptionsMenu()
        super.onDestroyView()
    }

    /*Filtering*/

    // Helper method for determining if a pin matches active filters/searches
    private fun pinDoesMatchSearchParameters(pin: MapPoint, set_text: String, active_tags: List<String>, active_types: List<String>, filters: List<String>, subfilters: List<String>): Boolean {
        if (mapFeed.searchFavoritesOnly && !pin.favorited) {
            return false
        }

        return pinDoesMatchSearchText(pin, set_text) &&
                pinDoesMatchTags(pin, active_tags) &&
                pinDoesMatchTypes(pin, active_types) &&
                pinDoesMatchFilters(pin, filters, subfilters) &&
                pinDoesMatchDateRange(pin)
    }

    /**
     * Case-insensitive substring match against the title, subtitle, address and description; a
     * null field counts as no match. Example: "park" matches the subtitle "Central Park", and
     * empty text matches every pin.
     */
    private fun pinDoesMatchSearchText(pin: MapPoint, text: String): Boolean {
        // Skip check if no text.
        if (!text.isEmpty()) {
            // Search title, subtitle, address and description for matches.
            if (!pin.title.contains(text, true)) {
                if (pin.subtitle?.contains(text, true) != true) {
                    if (pin.address?.contains(text, true) != true) {
                        if (pin.description?.contains(text, true) != true) {
                            return false
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * Passes when any pin tag is among the active tags. Example: active [a, b] with pin [c, b]
     * passes, and a pin with null tags fails.
     */
    private fun pinDoesMatchTags(pin: MapPoint, tags: List<String>): Boolean {
        // Skip check if no tags.
        if (tags.isEmpty()) {
            return true
        }

        // Check tags for any matches.
        val pin_tags = pin.tags
        if (pin_tags != null) {
            for (tag in pin_tags) {
                if (tags.contains(tag)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Compares the title of the pin's type as resolved by the feed, which is the same title the
     * search button collects.
     */
    private fun pinDoesMatchTypes(pin: MapPoint, types: List<String>): Boolean {
        // Skip check if no types
        if (types.isEmpty()) {
            return true
        }

        // Check types for any matches.
        val pins_type = mapFeed.getPinType(pin.pinType)
        return types.contains(pins_type.title)
    }

    /**
     * The primary and secondary matches are independent. Example: filters [A] and subfilters [x]
     * accept a pin with A/x and reject A/y; a null filterPrimary fails once any filter is active.
     */
    private fun pinDoesMatchFilters(pin: MapPoint, filters: List<String>, subfilters: List<String>): Boolean {
        // Check filters and subfilters for matches.
        return (filters.isEmpty() || filters.contains(pin.filterPrimary)) &&
                (subfilters.isEmpty() || subfilters.contains(pin.filterSecondary))
    }

    /**
     * A pin missing either date always passes. The user range applies only when both ends are
     * nonzero, and the pin must lie fully inside it, ends included. Example: with the range
     * 100..200, a pin 120..180 passes and a pin 90..150 fails.
     */
    private fun pinDoesMatchDateRange(pin: MapPoint): Boolean {
        if (pin.startDate == null || pin.endDate == null) {
            return true
        } else if (mapFeed.userStartDate != 0L && mapFeed.userEndDate != 0L) {
            // Get active dates.
            val start = mapFeed.userStartDate
            val end = mapFeed.userEndDate
            return pin.startDate!! >= start && pin.endDate!! <= end
        }

        return true
    }

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = MapViewFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * icon and name are lateinit and filled by bindViews, so bindViews must run before
     * onBindViewHolder reads them.
     */
    inner class LegendViewHolder(itemView: View): BaseViewHolder(itemView) {

        //Views
        lateinit var icon: ImageView
        lateinit var name: TextView

        override fun bindViews() {
            //Legend bits
            icon = itemView.findViewById(R.id.legend_pin_icon)
            name = itemView.findViewById(R.id.legend_pin_name)
        }
    }

    override fun setLayoutID() {
        // The map_frag2 layout supplies every view id looked up in onViewInflated and the
        // manual-drop handler.
        layoutID = R.layout.map_frag2
    }
}
