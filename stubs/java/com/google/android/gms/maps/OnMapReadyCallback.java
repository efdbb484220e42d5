// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// told when a MapView's GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
