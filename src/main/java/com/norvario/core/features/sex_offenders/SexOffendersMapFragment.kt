/*
 * Shows offender pins on a Google map with marker clustering, a search box that filters the pins,
 * and buttons that switch map type, fit all pins or centre on the user. onViewInflated reads the
 * pins, subtypes and county from the arguments and wires up the controls, and onResume asks for
 * the map again each time. onMapReady waits for location permission and for the map to load, then
 * setUpClusterer builds a fresh ClusterManager and addItems fills it and chooses the first camera
 * position. addItems reads subtypes and county, which onViewInflated sets only when arguments
 * exist, so it must run after them. The full pin list stays in markers, and each search rebuilds
 * the clusterer from a subset.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import java.util.Locale
import java.util.Vector

import kotlin.jvm.JvmStatic

import net.steamcrafted.materialiconlib.MaterialIconView

class SexOffendersMapFragment : OCVFragment(), OnMapReadyCallback {
    
    private var map: MapView? = null
    /**
     * Full unfiltered pin list; search filters from it, and the detail screen always receives this
     * whole list.
     */
    private var markers = Vector<OffenderWatchPin>()
    private var results = Vector<OffenderWatchPin>()
    private var clusterManager: ClusterManager<OffenderWatchPin>? = null
    private var ready: Boolean = false
    /**
     * Bounds of the pins that had coordinates in the latest addItems; stays null until at least
     * one such pin is added.
     */
    private var latLngBound: LatLngBounds? = null
    private lateinit var subtypes: ArrayList<String>
    private lateinit var county: OffenderWatchPin
    
    /**
     * Set in onMapReady and cleared in onPause, so the gMap?. calls in the button listeners do
     * nothing while paused.
     */
    private var gMap: GoogleMap? = null
    
    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_map_frag
    }
    
    override fun onResume() {
        super.onResume()
        map?.onResume()
        // gMap is dropped in onPause, so the map is requested again on every resume, and each
        // delivery repeats the setup in onMapReady.
        map?.getMapAsync(this)
    }
    
    override fun onStart() {
        super.onStart()
        map?.onStart()
        
    }
    
    override fun onStop() {
        super.onStop()
        map?.onStop()
    }
    
    override fun onPause() {
        super.onPause()
        map?.onPause()
        gMap = null
    }
    
    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }
    
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        // Setup happens only when requestLocationPermissions returns true; otherwise no pins
        // appear until a later resume succeeds.
        if (mAct.permissionCoordinator.requestLocationPermissions()) {
            gMap!!.isIndoorEnabled = true
            gMap!!.isBuildingsEnabled = true
            gMap!!.isMyLocationEnabled = true
            gMap!!.uiSettings.isMapToolbarEnabled = false
            gMap!!.uiSettings.isMyLocationButtonEnabled = false
            // Clustering waits for the map to load because newLatLngBounds without a size needs
            // the map view to be laid out.
            gMap!!.setOnMapLoadedCallback {
                setUpClusterer(gMap!!, markers)
            }
        }
    }
    
    private fun addItems(mapMarkers: Vector<OffenderWatchPin>) {
        // Clears any earlier items from the current manager before refilling it.
        clusterManager?.clearItems()
        var count = 0
        
        val builder = LatLngBounds.Builder()
        
        // Add items to the clusterer to show on the map view using the arrays
        for (pin in mapMarkers) {
            
            // Only an exact (0.0, 0.0) counts as missing, so a pin at (0.0, 5.0) is still placed.
            if (pin.getLatitude() == 0.0 && pin.getLongitude() == 0.0) {
                continue //Skip pins that have no lat long.
            } else {
                builder.include(pin.position)
                count++
                results.add(pin)
                clusterManager?.addItem(pin)
            }
        }
        
        // LatLngBounds.Builder.build throws when no point was included, so the camera is moved
        // only when at least one pin was placed.
        if (count > 0 && gMap != null) {
            var bounds: LatLngBounds
            bounds = builder.build()
            // Precedence is userZoom, then fitZoom, then the county. For example, ["fitZoom",
            // "userZoom"] zooms to the user at level 15, and an empty list centres on the county
            // at level 10.
            if (subtypes.contains("userZoom")) {
                mAct.locationCoordinator.getLocation()
                // The camera moves only when requestPermissionWithForce(42) returns true; if no
                // location is known, a toast is shown instead.
                if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                    if (mAct.locationCoordinator.latLon != null) {
                        val dLat = mAct.locationCoordinator.latLon.first!!
                        val dLon = mAct.locationCoordinator.latLon.second!!
                        val latLng = LatLng(dLat, dLon)
                        gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                    } else {
                        Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                    }
                }
            } else if (subtypes.contains("fitZoom")) {
                // Fits every placed pin with 100 pixels of padding.
                gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } else {
                val latLng = LatLng(county.getLatitude(), county.getLongitude())
                gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f))
            }
            // Kept even when the camera went to the user or the county, so the centre-pins button
            // can still fit all pins later.
            latLngBound = bounds
        }
        
    }
    
    /**
     * Every call makes a new ClusterManager and clears the map, so map load and search both
     * rebuild from scratch; it does nothing while gMap is null.
     */
    private fun setUpClusterer(gMap: GoogleMap?, mapMarkers: Vector<OffenderWatchPin>) {
        if (gMap == null) return
        //Initialize the manager with the context and the map
        clusterManager = ClusterManager(mAct, gMap)
        // Removes the markers drawn by the previous manager.
        gMap?.clear()
        clusterManager?.setOnClusterItemInfoWindowClickListener {
            // Tapping an info window opens the detail screen with the tapped pin, the full markers
            // list, the subtypes and both form ids from the arguments.
            var args = OCVArgs(Pair("pin", it), Pair("pins", markers), Pair("subtype", subtypes), Pair("formDetailID", arguments.get("formDetailID")), Pair("formAutofillFieldId", arguments.get("formAutofillFieldId")))
            mAct.fragmentCoordinator.newFragment(SexOffendersDetailFragment.newInstance(args, mAct))
        }
        val clusterRenderer: OffenderClusterRenderer = OffenderClusterRenderer(mAct, gMap!!, clusterManager!!, BitmapFactory.decodeResource(mAct.resources, R.drawable.pin) , "CLUSTER")
        clusterManager?.renderer = clusterRenderer
        // Routes map events to the cluster manager; the camera-idle listener lets it re-cluster
        // after zoom changes.
        gMap.setOnInfoWindowClickListener(clusterManager)
        gMap.setOnCameraIdleListener(clusterManager)
        gMap.setOnMarkerClickListener(clusterManager)
        addItems(mapMarkers)
        // Renders the clusters once all items have been added.
        clusterManager!!.cluster()
        
        ready = true
    }
    
    
    
    override fun onClick(v: View) {
    
    }
    
    override fun onViewInflated() {
        var typedValue = TypedValue();
        // Resolves the theme foreground colour that tints the three map buttons below.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        val foregroundColor = typedValue.data
        map = findViewById(R.id.map_view)
        val layersButton: MaterialIconView = findViewById(R.id.layers_button)
        val centerZoomButton: MaterialIconView = findViewById(R.id.center_pins_button)
        val centerMeButton: MaterialIconView = findViewById(R.id.center_me_button)
        val buttonContainer: RelativeLayout = findViewById(R.id.button_container)
        val searchBar: EditText = findViewById(R.id.offender_search)
        
        mAct.updateBGToAppColor(findViewById(R.id.searchBar))
        mAct.updateBGToAppColor(buttonContainer)
        layersButton.setColor(foregroundColor)
        centerZoomButton.setColor(foregroundColor)
        centerMeButton.setColor(foregroundColor)
        
        //If the fragment was passed in the pins, get them
        if (arguments != null) {
            // The generic element types are not checked here, so a wrong element type only fails
            // later when an element is used.
            markers = arguments.get("pins") as Vector<OffenderWatchPin>
            subtypes = arguments.get("subtype") as ArrayList<String>
            county = arguments.get("county") as OffenderWatchPin
        }
        
        //Initialize the MapView
        map?.onCreate(null)
        
        // Cycles satellite -> normal -> hybrid -> satellite
        layersButton.setOnClickListener {
            // Any other type, terrain included, goes to satellite; while gMap is null the else
            // branch runs but the assignment is skipped.
            when (gMap?.mapType) {
                GoogleMap.MAP_TYPE_SATELLITE -> gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                GoogleMap.MAP_TYPE_NORMAL -> gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                else -> gMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
        }
        
        centerZoomButton.setOnClickListener {
            // Does nothing until addItems has stored bounds.
            latLngBound?.let { gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(it, 100)) }
        }
        
        centerMeButton.setOnClickListener {
            mAct.locationCoordinator.getLocation()
            if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                if (mAct.locationCoordinator.latLon != null) {
                    val dLat = mAct.locationCoordinator.latLon.first!!
                    val dLon = mAct.locationCoordinator.latLon.second!!
                    val latLng = LatLng(dLat, dLon)
                    // newLatLng keeps the current zoom, unlike the userZoom start, which uses
                    // level 15.
                    gMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))

                } else {
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                }
            }
        }
        
        searchBar.setOnEditorActionListener( object: TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        val searchTerm = textView?.text.toString()
                        val contacts = Vector<OffenderWatchPin>()
                        
                        for (contact in markers) {
                            // Case-insensitive substring match on name, subtitle or address. An
                            // empty term matches every pin, because contains("") is true, so an
                            // empty search shows all pins again.
                            if (contact.getName().toLowerCase(Locale.ENGLISH).contains(searchTerm.toLowerCase(Locale.ENGLISH)) || contact.getSubtitle().toLowerCase(Locale.ENGLISH).contains(searchTerm.toLowerCase(Locale.ENGLISH)) || contact.getAddress().toLowerCase(Locale.ENGLISH).contains(searchTerm.toLowerCase(Locale.ENGLISH))) {
                                contacts.addElement(contact)
                            }
                        }
                        
                        // If nothing matches, addItems places no pins, so the camera stays where
                        // it is and latLngBound keeps its earlier value.
                        setUpClusterer(gMap, contacts)
                        
                        // Returning true consumes the search action; other actions return false
                        // and get the default handling.
                        return true
                    }
                    else -> return false
                }
            }
            
        })
        
        // Called only after every control has been wired up.
        finishLoading()
    }
    
    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // Binds the coordinator activity and stores args under the "args" key before returning
            // the fragment.
            val fragment: BaseFragment = SexOffendersMapFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
