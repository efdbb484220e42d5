/*
 * Draws MapPoint markers for a ClusterManager and lets the caller switch grouping off. Each single
 * marker gets its title and position, and its icon is the bitmap of its pin type, looked up in the
 * map feed. While clustering is switched off, shouldRenderAsCluster returns false, so every
 * cluster is shown as its separate markers.
 */
package com.norvario.core.features.map_2

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed

class MapClusterRenderer(var context: Context,
                         var map: GoogleMap,
                         var clusterManager: ClusterManager<MapPoint>,
                         private val mapFeed: MapV4Feed)
    : DefaultClusterRenderer<MapPoint>(context, map, clusterManager) {

    /**
     * This starts as true, so the default renderer decides about clusters until
     * useClustering(false) is called.
     */
    private var useCluster = true

    override fun onBeforeClusterItemRendered(marker: MapPoint, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(marker, markerOptions)

        markerOptions.title(marker.title)
        markerOptions.position(marker.position)
        // The pin type is looked up by the point's pinType string each time a marker is rendered.
        // An icon change in the feed therefore shows on the next render.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapFeed.getPinType(marker.pinType).getMarker(context.resources)))
    }

    fun useClustering(cluster: Boolean) {
        useCluster = cluster
    }

    override fun shouldRenderAsCluster(cluster: Cluster<MapPoint>): Boolean {
        if(useCluster) {
            return super.shouldRenderAsCluster(cluster)
        }
        return false
    }

}
