// Stand-in for com.google.android.libraries.places (Google Places; the served 6.x has another API, and it needs Google's servers):
// a chosen place, of which the app reads the location.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
