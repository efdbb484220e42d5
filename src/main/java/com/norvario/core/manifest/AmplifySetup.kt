/*
 * Builds Amplify's analytics and auth settings in code from JSON text, registers the Cognito auth
 * and Pinpoint analytics plugins, and then configures Amplify with both settings at once. The auth
 * block mixes fixed region text with pool, client and region values read from the app's string
 * resources, so those resources must exist before this runs. Call configurePlugins once and early,
 * because Amplify accepts plugins only before it is configured.
 */
package com.norvario.core.manifest

import android.app.Application
import android.content.Context
import com.amplifyframework.analytics.AnalyticsCategoryConfiguration
import com.amplifyframework.analytics.pinpoint.AWSPinpointAnalyticsPlugin
import com.amplifyframework.auth.AuthCategoryConfiguration
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.amplifyframework.core.category.CategoryConfiguration
import com.amplifyframework.core.category.CategoryType
import com.norvario.core.R
import org.json.JSONObject

class AmplifySetup {

    /**
     * The Context supplies the string resources and is handed to Amplify.configure; the
     * Application is used only by the Pinpoint plugin's constructor.
     */
    fun configurePlugins(
            context: Context,
            app: Application
    ) {

        // The settings nest under "plugins" and then the plugin's own key, which is the shape
        // populateFromJSON reads.
        val analyticsConfiguration = AnalyticsCategoryConfiguration().apply {
            populateFromJSON(JSONObject("{\"plugins\":{\"awsPinpointAnalyticsPlugin\": {" +
                    "        \"pinpointAnalytics\": {" +
                    "            \"appId\": \"YOUR_PINPOINT_APP_ID\"," +
                    "            \"region\": \"us-east-1\"" +
                    "        }," +
                    "        \"pinpointTargeting\": {" +
                    "            \"region\": \"us-east-1\"" +
                    "        }" +
                    "    }}}"))
        }

        // Resource values are spliced in without escaping, so a value holding a quote or backslash
        // breaks the JSON and makes JSONObject throw.
        val authConfiguration = AuthCategoryConfiguration().apply {
            populateFromJSON(JSONObject("{\"plugins\":{\"awsCognitoAuthPlugin\": {" +
                    "        \"IdentityManager\": {" +
                    "        }," +
                    "        \"Default\": {" +
                    "            \"Region\": \"us-east-1\"" +
                    "        }," +
                    "        \"CredentialsProvider\": {" +
                    "            \"CognitoIdentity\": {" +
                    "                \"Default\": {" +
                    "                    \"PoolId\": \"" + context.getString(R.string.identityPoolId) + "\"," +
                    "                    \"Region\": \"us-east-1\"" +
                    "                }" +
                    "            }" +
                    "        }," +
                    "        \"CognitoUserPool\": {" +
                    "            \"Default\": {" +
                    "                \"PoolId\": \"" + context.getString(R.string.userPoolId) + "\"," +
                    "                \"AppClientId\": \"" + context.getString(R.string.appClientId) + "\"," +
                    "                \"AppClientSecret\": \"" + context.getString(R.string.appClientSecret) + "\"," +
                    "                \"Region\": \"" + context.getString(R.string.aws_region) + "\"," +
                    "                \"PinpointAppId\": \"" + context.getString(R.string.aws_id) + "\"" +
                    "            }" +
                    "        }" +
                    "    }}}"))
        }

        // Keyed by each category's configurationKey, so AmplifyConfiguration hands each category
        // only its own block.
        val map: MutableMap<String, CategoryConfiguration> = HashMap()
        map[CategoryType.ANALYTICS.configurationKey] = analyticsConfiguration
        map[CategoryType.AUTH.configurationKey] = authConfiguration

        //Add Plugins
        Amplify.addPlugin(AWSCognitoAuthPlugin())
        // Both plugins are added before configure, and configure then gives each plugin its
        // category's settings from the map.
        Amplify.addPlugin(AWSPinpointAnalyticsPlugin(app))
        //Configure Plugins
        Amplify.configure(AmplifyConfiguration(map), context)
    }

}
