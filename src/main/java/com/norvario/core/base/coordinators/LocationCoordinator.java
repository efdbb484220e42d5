/*
 * Tracks device location through Android's LocationManager for one activity. askForLocation and
 * getLocation mark location as wanted and start listening to the enabled GPS and network
 * providers, but only while the activity is resumed. onPause stops listening, and onResume
 * restarts it when location was wanted. The listener stores each fix and passes it to every
 * registered LocationUpdateDelegate on the main thread, and a newly added delegate is sent the
 * current fix right away. A missing permission is handed to the activity's permission coordinator,
 * while disabled providers lead to one settings prompt and then onLocationNotFound.
 */
package com.norvario.core.base.coordinators;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Device location through LocationManager: keeps the latest fix and, once location has been asked
 * for, passes each new one to the registered delegates while the activity is resumed.
 */
public class LocationCoordinator implements MainLifecycleDelegate {

    /**
     * Given to requestLocationUpdates as the minimum time and distance between updates.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final CoordinatorActivity mAct;
    private final LocationManager locationManager;
    private final Vector<LocationUpdateDelegate> delegates = new Vector<>();
    private Location location;
    /**
     * True once at least one provider has the listener registered, which keeps it from being
     * registered twice.
     */
    private boolean updating;
    /**
     * Follows the activity lifecycle; updates start only while this is true.
     */
    private boolean resumed;
    /**
     * Allows one settings prompt while location stays off, and is reset once a provider is
     * enabled.
     */
    private boolean askedForSettings;
    /**
     * Set by askForLocation and getLocation and never cleared, so onResume restarts updates only
     * after location has been asked for.
     */
    private boolean wanted;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            // Stored before notifying, so a delegate that calls getLocation during its callback
            // sees this fix.
            location = fix;
            notifyChanged(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationCoordinator(CoordinatorActivity mAct) {
        this.mAct = mAct;
        this.locationManager = (LocationManager) mAct.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Makes sure location can be used and starts updates: asks for the permission when it is
     * missing, and once for turning location on in the system settings when every provider is off
     * (the activity calls this again when the user comes back). If location stays off, the
     * delegates are told no location was found.
     */
    public void askForLocation() {
        wanted = true;
        // Nothing starts here; updates begin on a later call made after the permission is granted.
        if (!hasPermission()) {
            mAct.permissionCoordinator.requestLocationPermissions();
            return;
        }
        if (enabledProviders().isEmpty()) {
            if (!askedForSettings) {
                askedForSettings = true;
                try {
                    // Returning here leaves the delegates unnotified; the next call, with location
                    // still off, skips the prompt and reports not found.
                    mAct.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), CoordinatorActivity.RESOLUTION_REQUEST);
                    return;
                } catch (ActivityNotFoundException e) {
                    OCVLog.d("OCV - Location", "No location settings screen");
                }
            }
            // Reached when the prompt was already shown or the device has no settings screen for
            // it.
            notifyNotFound();
            return;
        }
        // Location is on, so a later disable can prompt again.
        askedForSettings = false;
        startUpdates();
    }

    /**
     * Refreshes the fix from the providers' last known locations, starts updates when possible,
     * and returns the latest fix (null when there is none).
     */
    public Location getLocation() {
        wanted = true;
        if (hasPermission()) {
            Location last = lastKnown();
            // A last-known fix replaces the stored one only if it is newer: a stored fix at time
            // 5000 is kept over a last-known one at 4000.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            // This also starts updates if the activity is resumed, even when the call is only
            // meant to read the fix.
            startUpdates();
        }
        return location;
    }

    /**
     * The latest fix as (latitude, longitude), or null when there is none.
     */
    public Pair<Double, Double> getLatLon() {
        Location fix = getLocation();
        return fix == null ? null : new Pair<>(fix.getLatitude(), fix.getLongitude());
    }

    public void addLocationUpdateDelegate(LocationUpdateDelegate delegate) {
        // Null and duplicate delegates are ignored; Vector.contains compares with equals.
        if (delegate == null || delegates.contains(delegate)) {
            return;
        }
        delegates.add(delegate);
        if (hasPermission()) {
            Location fix = getLocation();
            if (fix != null) {
                // The first fix is posted rather than delivered inside this call, and the contains
                // check skips it if the delegate is removed before it runs.
                mainHandler.post(() -> {
                    if (delegates.contains(delegate)) {
                        delegate.onLocationChanged(fix.getLatitude(), fix.getLongitude());
                    }
                });
            }
        }
    }

    /**
     * The same as addLocationUpdateDelegate.
     */
    public void addLocationDelegate(LocationUpdateDelegate delegate) {
        addLocationUpdateDelegate(delegate);
    }

    public void removeDelegate(LocationUpdateDelegate delegate) {
        delegates.remove(delegate);
    }

    private void notifyChanged(Location fix) {
        // Iterates over a copy, so a delegate can add or remove delegates during its callback.
        for (LocationUpdateDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onLocationChanged(fix.getLatitude(), fix.getLongitude());
        }
    }

    private void notifyNotFound() {
        for (LocationUpdateDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onLocationNotFound();
        }
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        if (locationManager == null) {
            return providers;
        }
        // Only these two providers are checked; an exception for one of them leaves it out without
        // affecting the other.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
            }
        }
        return providers;
    }

    private Location lastKnown() {
        Location best = null;
        if (locationManager == null) {
            return null;
        }
        try {
            // getProviders(true) lists only enabled providers, and the fix with the latest time
            // wins.
            for (String provider : locationManager.getProviders(true)) {
                Location candidate = locationManager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked between the check and this call gives no fix instead of an
            // exception.
            return null;
        }
        return best;
    }

    private void startUpdates() {
        // These guards keep the listener from being registered twice or outside the resumed state.
        if (updating || !resumed || !hasPermission() || locationManager == null) {
            return;
        }
        try {
            for (String provider : enabledProviders()) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
                // Set inside the loop, so with no enabled provider it stays false and a later call
                // tries again.
                updating = true;
            }
        } catch (SecurityException e) {
            OCVLog.e("OCV - Location", "Location permission was revoked: " + e.getMessage());
        }
    }

    private void stopUpdates() {
        if (updating && locationManager != null) {
            // removeUpdates removes the listener from every provider at once.
            locationManager.removeUpdates(listener);
        }
        updating = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        resumed = true;
        if (wanted) {
            startUpdates();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        // Updates stop whenever the activity leaves the foreground; wanted is kept, so onResume
        // starts them again.
        stopUpdates();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        // With the delegates dropped, no delegate is called after the activity is destroyed, and
        // any first-fix delivery still queued finds its delegate gone and skips it.
        delegates.clear();
    }
}
