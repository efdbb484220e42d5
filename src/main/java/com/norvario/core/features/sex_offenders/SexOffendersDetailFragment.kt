/*
 * Shows the details of one offender chosen from a list passed in the arguments. The screen has a
 * fixed hybrid map centred on that offender, a photo carousel, HTML detail text with an adjustable
 * font size, the user's distance from the offender, and an optional tip-submission button.
 * onViewInflated reads the current pin and the list, then build wires the buttons and creates the
 * MapView, and bind fills the views for the current pin. onResume requests the map, and onMapReady
 * stores it in gMap. The previous and next handlers swap the pin, call bind again and redraw the
 * marker on that same gMap.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.CarouselView
import com.norvario.core.features.form.FormFragment
import com.norvario.core.models.CarouselItem
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

import java.util.Vector

class SexOffendersDetailFragment : OCVFragment(), OnMapReadyCallback {
    /**
     * Stays null until build looks it up, so the lifecycle forwards below do nothing before then.
     */
    private var map: MapView? = null
    private var clusterManager: ClusterManager<OffenderWatchPin>? = null
    /**
     * Assigned only in onMapReady and reused by the previous/next handlers.
     */
    private lateinit var gMap: GoogleMap
    /**
     * The offender currently shown; the previous/next handlers replace it.
     */
    private lateinit var pin: OffenderWatchPin
    /**
     * The list that previous/next steps through, in its own order.
     */
    private lateinit var pins: Vector<OffenderWatchPin>

    override fun onResume() {
        super.onResume()
        map?.onResume()
        // Called on every resume, so onMapReady and its setup run again each time the fragment
        // returns to the foreground.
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
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    /**
     * Removes every existing marker before adding one at the pin, so exactly one marker is
     * visible, and jumps the camera to zoom level 17 without animation.
     */
    private fun setupMap(gMap: GoogleMap, pin: OffenderWatchPin) {
        val latLng = LatLng(pin.latitude, pin.longitude)
        gMap.clear()
        val opt = MarkerOptions()
        opt.position(latLng)
        gMap.addMarker(opt)
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,17f))
    }

    /**
     * With gestures off the map acts as a static picture. The marker is drawn only when the
     * location permission request returns true, and then only after the map finishes loading.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        gMap.uiSettings.isAllGesturesEnabled = false
        gMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        if (mAct.permissionCoordinator.requestLocationPermissions()) {
            gMap.isIndoorEnabled = true
            gMap.isBuildingsEnabled = true
            gMap.isMyLocationEnabled = false
            gMap.uiSettings.isMapToolbarEnabled = false
            gMap.uiSettings.isAllGesturesEnabled = false
            gMap.setOnMapLoadedCallback {
                setupMap(gMap, pin)
                clusterManager = ClusterManager(mAct, gMap)
            }
        }
    }

    override fun onViewInflated() {
        // Both values come from the fragment arguments under the keys "pin" and "pins" and must be
        // set before build and bind run.
        pin = arguments.get("pin") as OffenderWatchPin
        pins = arguments.get("pins") as Vector<OffenderWatchPin>
        build()
        bind()
    }

    fun build() {
        val submitID = arguments.get("formDetailID") as String?
        val submitBtn = findViewById<Button>(R.id.cv_submit_tip)
        mAct.updateBGToAppColor(submitBtn)
        // The button stays only when a non-empty form ID was given. The click handler reads pin
        // when tapped, so after navigating it autofills the name of the offender then shown.
        if (submitID != null && submitID != "") {
            submitBtn.setOnClickListener {
                mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(OCVArgs(
                        Pair("title", "Submission"),
                        Pair("form", submitID),
                        Pair("autofillFieldID", arguments.get("formAutofillFieldId")),
                        Pair("autofillFieldValue", pin.name)
                ), mAct))
            }
        } else {
            submitBtn.visibility = View.GONE
        }
        map = findViewById(R.id.map_view)
        // A MapView needs onCreate before its other lifecycle calls; there is no saved state, so
        // null is passed.
        map?.onCreate(null)

        val lastCont = findViewById<RelativeLayout>(R.id.last_container)
        val nextCont = findViewById<RelativeLayout>(R.id.next_container)

        // Previous/next offender, wrapping around the list
        lastCont.setOnClickListener {
            // Adding size keeps the operand non-negative, so stepping back from index 0 in a list
            // of 5 gives (5+0-1)%5 = 4, the last item.
            pin = pins[(pins.size + pins.indexOf(pin) - 1) % pins.size]
            bind()
            setupMap(gMap, pin)
        }
        nextCont.setOnClickListener {
            // Stepping forward from index 4 in a list of 5 gives (5+4+1)%5 = 0, the first item.
            pin = pins[(pins.size + pins.indexOf(pin) + 1) % pins.size]
            bind()
            setupMap(gMap, pin)
        }
    }

    /**
     * Refills every view for the current pin. It runs once at startup and again on each
     * previous/next tap.
     */
    fun bind() {
        val carousel = findViewById<CarouselView>(R.id.offender_carousel)
        val l = mutableListOf<CarouselItem>()
        for (i in 0 until (pin.images.size)) {
            // Each image string fills both fields of its CarouselItem.
            l.add(CarouselItem(pin.images[i] as String, pin.images[i] as String))
        }
        carousel.setList(l)
        val name = findViewById<TextView>(R.id.offender_name)
        name.text = pin.name
        val type = findViewById<TextView>(R.id.offender_status)
        type.text = pin.subtitle
        val addr = findViewById<TextView>(R.id.offender_address)
        addr.text = pin.address
        val detail = findViewById<WebView>(R.id.offender_detail)
        // Uses the "textSize" preference (default 14), the same value the slider below edits.
        detail.settings.defaultFontSize = mAct.preferences.getInt("textSize", 14)
        detail.setBackgroundColor(Color.TRANSPARENT)
        detail.loadDataWithBaseURL(null, pin.content, "text/html", "utf-8", null)

        mAct.locationCoordinator.getLocation()
        // The distance line is updated only when this permission request with code 42 returns
        // true. If no location fix exists, a toast appears and the previous text stays.
        if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
            if (mAct.locationCoordinator.getLatLon() != null) {
                val userLoc = Location("Location")
                userLoc.latitude  = mAct.locationCoordinator.getLatLon().first!!
                userLoc.longitude = mAct.locationCoordinator.getLatLon().second!!
                val targetLoc = Location("OffenderLocation")
                targetLoc.latitude = pin.latitude
                targetLoc.longitude = pin.longitude
                val metersInMiles = .000621371
                // distanceTo gives metres; for example, 1609 m times 0.000621371 is about 1.00
                // mile, formatted to two decimals.
                val milesDistance = userLoc.distanceTo(targetLoc) * metersInMiles
                val hint = "Your distance from this location: " + String.format("%.2f", milesDistance) + " miles"
                val distance = findViewById<TextView>(R.id.offender_distance)
                distance.text = hint
            } else {
                Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
            }
        }
        val slider = findViewById<DiscreteSeekBar>(R.id.font_slider)
        // The font range is 12 to 36. Each change resizes the detail text immediately and saves it
        // for later binds.
        slider.min = 12
        slider.max = 36
        slider.progress = mAct.preferences.getInt("textSize", 14)
        slider.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                detail.settings.defaultFontSize = value
                mAct.preferences.edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {
            }
        })
    }

    companion object {
        /**
         * Wraps the OCVArgs in a Bundle under "args" and attaches the coordinator activity before
         * returning the fragment.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = SexOffendersDetailFragment()
            f.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            f.setArguments(bundle)
            return f
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_detail_frag
    }

    override fun onClick(v: View) {

    }
}
