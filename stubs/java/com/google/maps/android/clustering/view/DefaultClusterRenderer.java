// Stand-in for com.google.maps.android.clustering (android-maps-utils; it needs the Google Maps that cannot run here).
// A cluster of at least four items is drawn as one round marker in getColor(size) with the count
// on it; smaller clusters as one marker per item, whose options onBeforeClusterItemRendered fills
// (by default the item's title and snippet).
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private static final int MIN_CLUSTER_SIZE = 4;
    private final GoogleMap map;
    private final float density;
    private final Map<Marker, T> itemMarkers = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /** Items still drawn on their own keep their marker (and so an open info window). */
    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Markers are added and removed at once on the calling thread, with no animation, unlike
        // the library, which renders on a background thread and animates the changes.
        Map<T, Marker> previous = new HashMap<>();
        for (Map.Entry<Marker, T> entry : itemMarkers.entrySet()) previous.put(entry.getValue(), entry.getKey());
        itemMarkers.clear();
        for (Marker marker : clusterMarkers.keySet()) marker.remove();
        clusterMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(clusterIcon(cluster.getSize())));
                clusterMarkers.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    Marker marker = previous.remove(item);
                    if (marker == null || !marker.isVisible()) {
                        MarkerOptions options = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, options);
                        marker = map.addMarker(options);
                    }
                    itemMarkers.put(marker, item);
                }
            }
        }
        for (Marker marker : previous.values()) marker.remove();
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) markerOptions.title(item.getTitle());
        if (item.getSnippet() != null) markerOptions.snippet(item.getSnippet());
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** From blue for small clusters to red for those of 200 items or more. */
    protected int getColor(int clusterSize) {
        // Hue falls linearly from 220 to 0 as the size nears 200, unlike the library's squared
        // curve over sizes up to 300.
        float hue = 220f * (1f - Math.min(clusterSize, 200) / 200f);
        return Color.HSVToColor(new float[]{hue, 0.85f, 0.75f});
    }

    private Bitmap clusterIcon(int size) {
        int side = Math.round(40 * density);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setColor(getColor(size));
        canvas.drawCircle(side / 2f, side / 2f, side / 2f - 3 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        paint.setFakeBoldText(true);
        // The label is the exact count, where the library shows a bucket such as "10+" for ten or
        // more items.
        canvas.drawText(String.valueOf(size), side / 2f, side / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }

    @Override
    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }

    @Override
    public void onRemove() {
        for (Marker marker : itemMarkers.keySet()) marker.remove();
        for (Marker marker : clusterMarkers.keySet()) marker.remove();
        itemMarkers.clear();
        clusterMarkers.clear();
    }
}
