// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS).
// There is no Pinpoint here: events recorded while analytics is enabled are written to the log (tag
// Pinpoint) with the configured pinpointAnalytics.appId.
package com.amplifyframework.analytics.pinpoint;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.amplifyframework.analytics.AnalyticsEventBehavior;
import com.amplifyframework.analytics.AnalyticsPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public final class AWSPinpointAnalyticsPlugin extends AnalyticsPlugin {
    private final Application application;
    private String appId;
    private boolean enabled;

    public AWSPinpointAnalyticsPlugin(Application application) {
        this.application = application;
    }

    @Override
    public String getPluginKey() {
        return "awsPinpointAnalyticsPlugin";
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws JSONException {
        appId = pluginConfiguration.getJSONObject("pinpointAnalytics").getString("appId");
        enabled = true;
    }

    @Override
    public void recordEvent(AnalyticsEventBehavior event) {
        if (enabled) Log.i("Pinpoint", application.getPackageName() + " app " + appId + ": " + event.getName() + " " + event.getProperties());
    }

    @Override
    public void enable() {
        enabled = true;
    }
}
