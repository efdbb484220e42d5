// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// converts between points on the map and pixels of the MapView for a camera, in the Web Mercator
// projection with a 256 dp world at zoom 0 (bearing and tilt are ignored).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;
    private final CameraPosition camera;
    private final int width, height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = worldSize(camera.zoom, density);
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Mercator x and y of a point, as fractions of the world's width (0..1). */
    static double[] mercator(LatLng point) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.latitude)));
        return new double[]{(point.longitude + 180.0) / 360.0, (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2};
    }

    static LatLng fromMercator(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    PointF toScreen(LatLng point) {
        double[] p = mercator(point), c = mercator(camera.target);
        double dx = p[0] - c[0];
        if (dx > 0.5) dx -= 1; else if (dx < -0.5) dx += 1; // the nearer copy of the world
        return new PointF((float) (width / 2.0 + dx * worldSize), (float) (height / 2.0 + (p[1] - c[1]) * worldSize));
    }

    public Point toScreenLocation(LatLng point) {
        PointF p = toScreen(point);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] c = mercator(camera.target);
        double x = c[0] + (point.x - width / 2.0) / worldSize;
        double y = Math.max(0, Math.min(1, c[1] + (point.y - height / 2.0) / worldSize));
        return fromMercator(x, y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(new LatLngBounds(new LatLng(nearRight.latitude, farLeft.longitude),
                new LatLng(farLeft.latitude, nearRight.longitude)));
    }
}
