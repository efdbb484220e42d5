// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// the map of a MapView. It keeps its markers and camera in memory; the MapView draws them. Camera
// changes apply at once (no animation), call the camera-move listener, then the camera-idle listener
// on the next turn of the main loop. A tapped marker goes to the marker-click listener; if that does
// not consume it, the camera centres on it and its info window (title and snippet) opens; a tap on
// the info window goes to the info-window-click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * No setter takes this adapter here, so custom info windows are never shown; the library's
     * setInfoWindowAdapter has no counterpart, and only the built-in title and snippet window is
     * drawn.
     */
    public interface InfoWindowAdapter {
        android.view.View getInfoWindow(Marker marker);

        android.view.View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    Marker selected;
    Integer styleBackground;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled, buildingsEnabled, myLocationEnabled;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private final Runnable idle = () -> {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("A marker needs a position");
        Marker marker = new Marker(options, m -> {
            markers.remove(m);
            if (selected == m) selected = null;
            view.invalidate();
        }, m -> {
            selected = m;
            view.invalidate();
        }, m -> selected == m);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera, view.getWidth(), view.getHeight(), density());
        camera = new CameraPosition(next.target, Math.max(2f, Math.min(21f, next.zoom)), next.tilt, next.bearing);
        cameraMoved();
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    /** Applied at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag: no location layer is drawn and no permission is checked, whereas
        // the library throws SecurityException when location permission is missing.
        myLocationEnabled = enabled;
    }

    /** The device's last known location while the my-location layer is on, else null. */
    @Deprecated
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException noPermission) {
            return null;
        }
        return null;
    }

    /** Returns false when the style cannot be read; null removes the style. */
    public boolean setMapStyle(MapStyleOptions style) {
        // Only the first colour of a geometry rule without a featureType is used, as the drawn
        // background; every other rule has no effect, unlike the library, which applies all of
        // them to the map.
        styleBackground = null;
        view.invalidate();
        if (style == null) return true;
        try {
            JSONArray rules = new JSONArray(style.getJson());
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                if (rule.has("featureType") || !"geometry".equals(rule.optString("elementType"))) continue;
                JSONArray stylers = rule.optJSONArray("stylers");
                for (int j = 0; stylers != null && j < stylers.length(); j++) {
                    String color = stylers.getJSONObject(j).optString("color", null);
                    if (color != null) {
                        styleBackground = android.graphics.Color.parseColor(color);
                        return true;
                    }
                }
            }
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Called once the map is laid out (at once, on the main loop, if it already is). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (view.getWidth() > 0 && view.getHeight() > 0) laidOut();
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    // --- called by MapView ---

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    void laidOut() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback == null) return;
        handler.post(() -> {
            if (mapLoadedCallback == callback) {
                mapLoadedCallback = null;
                callback.onMapLoaded();
            }
        });
    }

    void cameraMoved() {
        view.invalidate();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    /** A drag or pinch: the camera follows at once; idle comes when the finger lifts. */
    void setCameraByGesture(CameraPosition next) {
        camera = new CameraPosition(next.target, Math.max(2f, Math.min(21f, next.zoom)), next.tilt, next.bearing);
        cameraMoved();
    }

    void gestureEnded() {
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    void markerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        selected = marker.getTitle() != null ? marker : null;
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    void infoWindowTapped() {
        if (selected != null && infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(selected);
    }
}
