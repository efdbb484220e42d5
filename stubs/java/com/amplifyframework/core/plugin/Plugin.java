// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// a plugin that serves one category once configured with its settings.
package com.amplifyframework.core.plugin;

import android.content.Context;

import com.amplifyframework.core.category.CategoryType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Plugin {
    public abstract String getPluginKey();

    public abstract CategoryType getCategoryType();

    public abstract void configure(JSONObject pluginConfiguration, Context context) throws JSONException;
}
