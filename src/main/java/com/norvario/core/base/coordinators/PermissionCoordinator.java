package com.norvario.core.base.coordinators;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.ExtraLifecycleDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions by request code: 37 camera, 41 and 42 location, 59 reading images, 60
 * storage for new picture files. A denied code is remembered, and plain requests then stop asking
 * again; forced requests always ask. Results reach every ExtraLifecycleDelegate's onPermissions
 * under the same code.
 */
public class PermissionCoordinator implements ExtraLifecycleDelegate {

    private static final String DENIED_PREFIX = "permission_denied_";

    private final CoordinatorActivity mAct;

    public PermissionCoordinator(CoordinatorActivity mAct) {
        this.mAct = mAct;
    }

    /**
     * @return true if the code's permissions are already granted; otherwise asks for them, unless
     * they were denied before, and returns false
     */
    public boolean requestPermission(int code) {
        return request(code, false);
    }

    /**
     * Like requestPermission, but asks again even after a denial.
     */
    public boolean requestPermissionWithForce(int code) {
        return request(code, true);
    }

    /**
     * Asks for the whole permission set of the code, as requestPermission does.
     */
    public boolean requestPermissions(int code) {
        return request(code, false);
    }

    /**
     * @return true if fine or coarse location is granted; otherwise asks for location (code 41)
     * and returns false
     */
    public boolean requestLocationPermissions() {
        return request(41, false);
    }

    private boolean request(int code, boolean force) {
        // Either location permission is enough to get a fix.
        if ((code == 41 || code == 42) && (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissionsFor(code)) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (force || !mAct.getPreferences().getBoolean(DENIED_PREFIX + code, false)) {
            ActivityCompat.requestPermissions(mAct, missing.toArray(new String[0]), code);
        }
        return false;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mAct, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String[] permissionsFor(int code) {
        switch (code) {
            case 37:
                return new String[]{Manifest.permission.CAMERA};
            case 41:
            case 42:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 59:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                }
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case 60:
                // From API 29 the app's own picture folder needs no permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return new String[0];
                }
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        boolean denied = false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                denied = true;
            }
        }
        mAct.getPreferences().edit().putBoolean(DENIED_PREFIX + requestCode, denied).apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
