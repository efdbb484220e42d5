package com.norvario.core.media;

import android.widget.TextView;

import com.norvario.core.AppDriver;

/** Small reads of the screen for the media tests. */
final class Screens {

    private Screens() {
    }

    static String text(AppDriver app, int id) {
        return ((TextView) app.activity().findViewById(id)).getText().toString();
    }
}
