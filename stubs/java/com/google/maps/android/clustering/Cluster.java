// Stand-in for com.google.maps.android.clustering (android-maps-utils; it needs the Google Maps that cannot run here):
// items that lie close together at the current zoom.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
