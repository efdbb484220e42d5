package com.norvario.core.error;

import android.util.Log;

/**
 * Logging front for the app: wraps android.util.Log and accepts null tags and messages.
 */
public final class OCVLog {

    private OCVLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }
}
