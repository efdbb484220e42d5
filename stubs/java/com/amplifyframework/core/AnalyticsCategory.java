// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// Amplify.Analytics, which passes each call to the configured analytics plugin.
package com.amplifyframework.core;

import com.amplifyframework.analytics.AnalyticsEventBehavior;
import com.amplifyframework.analytics.AnalyticsPlugin;

public final class AnalyticsCategory {
    AnalyticsPlugin plugin;

    AnalyticsCategory() {
    }

    private AnalyticsPlugin plugin() {
        if (plugin == null) throw new IllegalStateException("Amplify Analytics is not configured");
        return plugin;
    }

    public void recordEvent(AnalyticsEventBehavior event) {
        plugin().recordEvent(event);
    }

    public void enable() {
        plugin().enable();
    }
}
