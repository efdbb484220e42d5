// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// a named analytics event with string properties, made with builder().
package com.amplifyframework.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsEvent implements AnalyticsEventBehavior {
    private final String name;
    private final Map<String, String> properties;

    private AnalyticsEvent(String name, Map<String, String> properties) {
        this.name = name;
        this.properties = Collections.unmodifiableMap(properties);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return name + " " + properties;
    }

    public static final class Builder {
        private String name;
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * This stub takes only string values, unlike Amplify, whose event builder also takes
         * Double, Boolean and Integer property values.
         */
        public Builder addProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public AnalyticsEvent build() {
            if (name == null || name.isEmpty()) throw new IllegalStateException("An analytics event needs a name");
            return new AnalyticsEvent(name, new LinkedHashMap<>(properties));
        }
    }
}
