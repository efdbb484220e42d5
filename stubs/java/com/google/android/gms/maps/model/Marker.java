// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// a marker on a GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Consumer<Marker> remover;
    private final Consumer<Marker> infoWindowOpener;
    private final Predicate<Marker> shown;

    /** Made by GoogleMap.addMarker, which passes how to take the marker off the map and show its info window. */
    public Marker(MarkerOptions options, Consumer<Marker> remover, Consumer<Marker> infoWindowOpener, Predicate<Marker> shown) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        this.remover = remover;
        this.infoWindowOpener = infoWindowOpener;
        this.shown = shown;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** False once the marker is off the map (removed, or the map cleared). */
    public boolean isVisible() {
        return remover != null;
    }

    public boolean isInfoWindowShown() {
        return shown.test(this);
    }

    public void showInfoWindow() {
        if (remover != null) infoWindowOpener.accept(this);
    }

    public void remove() {
        Consumer<Marker> r = remover;
        remover = null;
        if (r != null) r.accept(this);
    }
}
