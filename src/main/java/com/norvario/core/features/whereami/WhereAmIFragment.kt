/*
 * Shows the device's position on a map with its coordinates and a looked-up address, and shares
 * them as text. onViewInflated sets up the views and the MapView, registers as a location
 * delegate, and asks for a reading when permission is already held. Each reading goes through
 * onLocationChanged, which updates the text, redraws the marker and starts an address lookup on
 * the network coordinator. The map and the position can arrive in either order, so showOnMap runs
 * from both paths and draws only once both exist.
 */
package com.norvario.core.features.whereami

import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.transactions.LocationUpdateDelegate
import com.norvario.core.utility.OCVArgs
import java.util.Locale

/**
 * The device's current location from the location coordinator: a marker on the map, the
 * coordinates and, when the geocoder finds one, the street address. Share sends them as text.
 * Without a fix the screen says so.
 */
class WhereAmIFragment : OCVFragment(), LocationUpdateDelegate {

    /**
     * The MapView gets its lifecycle calls forwarded by hand here (create, resume, pause,
     * destroy), as MapView needs from its host.
     */
    private var mapView: MapView? = null
    private var map: GoogleMap? = null
    /**
     * The position last shown. It also tells the failure handlers whether a location is already on
     * screen, and lets late address results be discarded.
     */
    private var position: LatLng? = null
    private var address: String? = null
    private lateinit var addressText: TextView
    private lateinit var coordinatesText: TextView
    private lateinit var share: Button

    override fun setLayoutID() {
        layoutID = R.layout.whereami_frag
    }

    override fun onViewInflated() {
        addressText = findViewById(R.id.whereami_address)
        coordinatesText = findViewById(R.id.whereami_coordinates)
        share = findViewById(R.id.whereami_share)
        mAct.updateBGToAppColor(share)
        share.setOnClickListener { shareLocation() }

        mapView = findViewById(R.id.whereami_map)
        mapView?.onCreate(savedInstanceState)
        mapView?.onResume()
        mapView?.getMapAsync { googleMap ->
            map = googleMap
            showOnMap()
        }

        // The share button starts disabled; only a received position enables it.
        showNoFix("Finding your location…")
        mAct.locationCoordinator.addLocationUpdateDelegate(this)
        // When this returns false, no reading is requested here; onPermissions requests one once
        // every permission in its result is granted.
        if (mAct.permissionCoordinator.requestLocationPermissions()) {
            requestFix()
        }
    }

    private fun requestFix() {
        mAct.locationCoordinator.askForLocation()
        mAct.locationCoordinator.location
        // A position the coordinator already holds is shown at once instead of waiting for the
        // next update.
        mAct.locationCoordinator.latLon?.let { onLocationChanged(it.first, it.second) }
    }

    override fun onLocationChanged(lat: Double, lon: Double) {
        // The body runs on the UI thread because it changes views and map state.
        mAct.runOnUiThread {
            val latLng = LatLng(lat, lon)
            // A reading equal to the shown one is dropped (LatLng compares by value), so repeated
            // updates neither clear the address nor start another lookup.
            if (position == latLng) return@runOnUiThread
            position = latLng
            address = null
            coordinatesText.text = String.format(Locale.ENGLISH, "%.5f, %.5f", lat, lon)
            addressText.text = "Looking up the address…"
            share.isEnabled = true
            showOnMap()
            lookUpAddress(latLng)
        }
    }

    override fun onLocationNotFound() {
        mAct.runOnUiThread {
            // A failure that arrives after a position is already shown leaves that position on
            // screen.
            if (position == null) showNoFix("Your location could not be found. Make sure location services are turned on.")
        }
    }

    override fun onPermissions(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array counts as refused, the same as any denied entry.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            requestFix()
        } else if (position == null) {
            showNoFix("Location permission is needed to show where you are.")
        }
    }

    private fun showNoFix(message: String) {
        addressText.text = message
        coordinatesText.text = ""
        share.isEnabled = false
    }

    private fun showOnMap() {
        val googleMap = map ?: return
        val latLng = position ?: return
        // Clearing first keeps exactly one marker on the map; zoom 15 is a street-level view.
        googleMap.clear()
        googleMap.addMarker(MarkerOptions().position(latLng).title("You are here"))
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    private fun lookUpAddress(latLng: LatLng) {
        var found: String? = null
        mAct.networkCoordinator.runAsync(null, {
            try {
                @Suppress("DEPRECATION")
                val results = Geocoder(mAct, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1)
                val result = results?.firstOrNull()
                if (result != null) {
                    // Every address line of the first result is joined with ", ".
                    found = (0..result.maxAddressLineIndex).joinToString(", ") { result.getAddressLine(it) }
                }
            } catch (e: Exception) {
                // Any exception from the geocoder ends as "no address" instead of an error.
                found = null
            }
        }) {
            // If a newer position arrived while this lookup ran, its result belongs to an old spot
            // and is dropped.
            if (position != latLng) return@runAsync
            address = found
            addressText.text = found ?: "No street address was found for this spot."
        }
    }

    private fun shareLocation() {
        val latLng = position ?: return
        // Locale.ENGLISH keeps a dot as the decimal mark, which the maps query needs; a comma
        // locale would otherwise break the pair. Five decimals give roughly metre precision.
        val coordinates = String.format(Locale.ENGLISH, "%.5f,%.5f", latLng.latitude, latLng.longitude)
        // The address line is included only when the last lookup for this position found one.
        val text = (if (address != null) "I am at $address\n" else "I am here:\n") +
                "https://maps.google.com/?q=$coordinates"
        mAct.share(text)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        // The map is paused before the fragment pauses, and in onDestroy the delegate is removed
        // before the map is destroyed.
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mAct.locationCoordinator.removeDelegate(this)
        mapView?.onDestroy()
        super.onDestroy()
    }

    override fun onClick(v: View) {
    }

    companion object {
        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = WhereAmIFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
