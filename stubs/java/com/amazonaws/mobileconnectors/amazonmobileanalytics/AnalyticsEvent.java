// Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics (Amazon Mobile Analytics, not
// served; the service is gone): an event type with string attributes and numeric metrics.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String eventType;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, Double> metrics = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public AnalyticsEvent withMetric(String name, Double value) {
        metrics.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return eventType + " attributes=" + attributes + " metrics=" + metrics;
    }
}
