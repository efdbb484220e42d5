package com.norvario.core.transactions;

/**
 * Receives location fixes from the LocationCoordinator. Calls may arrive off the UI thread.
 */
public interface LocationUpdateDelegate {

    void onLocationChanged(double lat, double lon);

    void onLocationNotFound();
}
