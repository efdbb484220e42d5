// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// plugins are added, then configure() hands each its settings (once per process, as in Amplify);
// Amplify.Auth and Amplify.Analytics then pass calls to the plugin of their category.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.analytics.AnalyticsPlugin;
import com.amplifyframework.auth.AuthPlugin;
import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Amplify {
    public static final AuthCategory Auth = new AuthCategory();
    public static final AnalyticsCategory Analytics = new AnalyticsCategory();

    private static final List<Plugin> plugins = new ArrayList<>();
    private static boolean configured;

    private Amplify() {
    }

    public static synchronized void addPlugin(Plugin plugin) {
        if (configured) throw new IllegalStateException("Plugins must be added before Amplify.configure()");
        plugins.add(plugin);
    }

    public static synchronized void configure(AmplifyConfiguration configuration, Context context) {
        if (configured) throw new IllegalStateException("Amplify has already been configured");
        for (Plugin plugin : plugins) {
            CategoryConfiguration category = configuration.forCategory(plugin.getCategoryType());
            JSONObject settings = category == null ? null : category.getPluginConfig(plugin.getPluginKey());
            if (settings == null) throw new IllegalStateException("No configuration for " + plugin.getPluginKey());
            try {
                plugin.configure(settings, context);
            } catch (JSONException e) {
                throw new IllegalStateException("Bad configuration for " + plugin.getPluginKey(), e);
            }
            if (plugin instanceof AuthPlugin) Auth.plugin = (AuthPlugin) plugin;
            if (plugin instanceof AnalyticsPlugin) Analytics.plugin = (AnalyticsPlugin) plugin;
        }
        configured = true;
    }
}
