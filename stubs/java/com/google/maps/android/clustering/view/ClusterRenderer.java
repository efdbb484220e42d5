// Stand-in for com.google.maps.android.clustering (android-maps-utils; it needs the Google Maps that cannot run here):
// draws clusters on the map and knows which item or cluster each of its markers shows.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    /** Replaces the markers drawn so far with those of these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The item a marker shows, or null. */
    T getClusterItem(Marker marker);

    /** The cluster a marker shows, or null. */
    Cluster<T> getCluster(Marker marker);

    /** Takes this renderer's markers off the map. */
    void onRemove();
}
