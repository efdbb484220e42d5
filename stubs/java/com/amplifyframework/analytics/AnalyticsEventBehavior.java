// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// an analytics event as the analytics plugin records it.
package com.amplifyframework.analytics;

import java.util.Map;

public interface AnalyticsEventBehavior {
    String getName();

    Map<String, String> getProperties();
}
