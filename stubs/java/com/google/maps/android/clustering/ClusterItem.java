// Stand-in for com.google.maps.android.clustering (android-maps-utils; it needs the Google Maps that cannot run here):
// an item that the ClusterManager places on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
