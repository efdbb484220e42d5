// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// the camera changes the app makes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((c, w, h, d) -> cameraPosition);
    }

    /** Centres the bounds and zooms so that they fit inside the map less padding on every side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h, d) -> {
            double[] sw = Projection.mercator(bounds.southwest), ne = Projection.mercator(bounds.northeast);
            double spanX = Math.abs(ne[0] - sw[0]) * Projection.worldSize(0, d);
            double spanY = Math.abs(sw[1] - ne[1]) * Projection.worldSize(0, d);
            double roomX = Math.max(1, w - 2 * padding), roomY = Math.max(1, h - 2 * padding);
            double scale = Math.min(spanX > 0 ? roomX / spanX : Double.MAX_VALUE, spanY > 0 ? roomY / spanY : Double.MAX_VALUE);
            float zoom = (float) (Math.log(scale) / Math.log(2));
            LatLng centre = Projection.fromMercator((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
            return new CameraPosition(centre, zoom, c.tilt, c.bearing);
        });
    }
}
