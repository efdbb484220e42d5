// Stand-in for com.google.android.libraries.places (Google Places; the served 6.x has another API, and it needs Google's servers):
// Places must be initialized with an API key before a client is made or autocomplete is started.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (context == null || apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("Places needs a context and an API key");
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    /** Makes the Places client; the app keeps none, so only the initialization is checked. */
    public static void createClient(Context context) {
        if (!isInitialized()) throw new IllegalStateException("Places must be initialized first");
    }
}
