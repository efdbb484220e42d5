/*
 * Handles a map tap by building a user-generated MapPoint at the tapped LatLng. If the point is in
 * range, it is added to the fragment's pins, the map is cleared and the clusterer is rebuilt. The
 * rebuild uses all pins, or the feed's filtered pins when filtering is on.
 */
package com.norvario.core.features.map_2

import com.google.android.gms.maps.model.LatLng
import com.norvario.core.models.MapPoint

internal class UserPinListener(private val fragment: MapViewFragment2) : ((LatLng) -> Unit) {

    override fun invoke(latLng: LatLng) {
        val mapPoint = MapPoint()
        mapPoint.titleRaw = "User Pin"
        mapPoint.latitude = latLng.latitude.toString()
        mapPoint.longitude = latLng.longitude.toString()
        mapPoint.pinType = "userGenerated"
        // The point is built first but kept only when latitude is within -90..90 and longitude
        // within -180..180, both ends included. For example, a latitude of 91.0 shows the toast
        // instead.
        if (latLng.latitude in -90.0..90.0 && latLng.longitude in -180.0..180.0) {
            fragment.mapPins.add(mapPoint)
            fragment.gMap?.clear()

            if (!fragment.mapFeed.isFiltering) {
                fragment.setUpClusterer(fragment.gMap!!, fragment.mapPins)
            } else {
                fragment.setUpClusterer(fragment.gMap!!, fragment.mapFeed.filteredPins)
            }
        } else {
            fragment.mAct.displayToast("Latitude or Longitude out of bounds!")
        }
    }
}
