// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// the settings of one category: under "plugins", one JSON object per plugin key.
package com.amplifyframework.core.category;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CategoryConfiguration {
    private JSONObject plugins = new JSONObject();

    public abstract CategoryType getCategoryType();

    public void populateFromJSON(JSONObject json) throws JSONException {
        plugins = json.getJSONObject("plugins");
    }

    /** The settings of the plugin with this key, or null. */
    public JSONObject getPluginConfig(String pluginKey) {
        return plugins.optJSONObject(pluginKey);
    }
}
