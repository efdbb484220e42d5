// Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics (Amazon Mobile Analytics, not
// served; the service is gone). Recorded events are queued; submitEvents() "sends" the queue by
// writing each event to the log (tag MobileAnalytics) and empties it.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final String appId;
    private final List<AnalyticsEvent> queue = new ArrayList<>();

    EventClient(String appId) {
        this.appId = appId;
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        queue.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : queue) Log.i("MobileAnalytics", "app " + appId + ": " + event);
        queue.clear();
    }
}
