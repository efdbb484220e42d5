// Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics (Amazon Mobile Analytics, not
// served; the service is gone): one client per app id, with an event client and a session client.
// An empty app id or identity pool id fails with InitializationException.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final EventClient eventClient;
    private final SessionClient sessionClient;

    private MobileAnalyticsManager(String appId) {
        eventClient = new EventClient(appId);
        sessionClient = new SessionClient(eventClient);
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String identityPoolId) {
        if (context == null) throw new InitializationException("No context");
        if (appId == null || appId.isEmpty()) throw new InitializationException("No app id");
        if (identityPoolId == null || identityPoolId.isEmpty()) throw new InitializationException("No identity pool id");
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager(appId);
            instances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
