package com.norvario.core.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.norvario.core.AppDriver;
import com.norvario.stubs.StandInServer;

import org.robolectric.RuntimeEnvironment;

/** Small reads of the screen, the server and the started activities for the media tests. */
final class Screens {

    private Screens() {
    }

    static String text(AppDriver app, int id) {
        return ((TextView) app.activity().findViewById(id)).getText().toString();
    }

    /** The last request the server got for host and path, or null. */
    static StandInServer.Request got(AppDriver app, String host, String path) {
        StandInServer.Request last = null;
        for (StandInServer.Request r : app.server.requests) {
            if (r.host.equals(host) && r.path.equals(path)) {
                last = r;
            }
        }
        return last;
    }

    /**
     * The next activity the app started, skipping permission requests (the chooser's target for a
     * chooser), or null.
     */
    static Intent started(AppDriver app) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent;
    }
}
