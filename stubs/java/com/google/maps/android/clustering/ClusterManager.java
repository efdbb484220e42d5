// Stand-in for com.google.maps.android.clustering (android-maps-utils; it needs the Google Maps that cannot run here).
// Groups the items whose markers would lie within 50 dp of a group's first item on screen, at the
// current camera, and has the renderer draw the groups; it groups again on cluster() and whenever
// the camera comes to rest (it is the map's camera-idle listener). A tapped item marker goes to the
// item-click listener; a tapped cluster marker zooms in on the cluster by two levels.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    public synchronized void addItem(T item) {
        items.add(item);
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    /** Takes the old renderer's markers off the map and draws the clusters with the new one. */
    public void setRenderer(ClusterRenderer<T> renderer) {
        if (this.renderer != null) this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    public synchronized void cluster() {
        Projection projection = map.getProjection();
        float radius = 50 * context.getResources().getDisplayMetrics().density;
        List<T> left = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!left.isEmpty()) {
            Point first = projection.toScreenLocation(left.get(0).getPosition());
            List<T> members = new ArrayList<>();
            for (int i = 0; i < left.size(); ) {
                Point p = projection.toScreenLocation(left.get(i).getPosition());
                if (Math.hypot(p.x - first.x, p.y - first.y) <= radius) members.add(left.remove(i)); else i++;
            }
            clusters.add(new ItemCluster<>(members));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster == null) return false;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), map.getCameraPosition().zoom + 2));
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && itemInfoWindowClickListener != null) itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
    }

    /** A cluster placed at the mean position of its items. */
    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> members;
        private final LatLng position;

        ItemCluster(List<T> members) {
            this.members = Collections.unmodifiableList(members);
            double lat = 0, lng = 0;
            for (T item : members) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            position = new LatLng(lat / members.size(), lng / members.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }
}
