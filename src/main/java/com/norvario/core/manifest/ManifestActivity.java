/*
 * Acts as the main activity: it applies the saved appearance, builds the app manifest once, and
 * then chooses a login path from the manifest's auth type before showing the main screen. build
 * gets the shared ManifestBuilder and calls buildParse. Its callback applies colours and theme,
 * then goes straight to openManifest, checks the Amplify session for "cognito", revalidates a
 * cached key for "manifestAPI"/"manifestAPIQR", or POSTs a cached PIN for "pinID". Each failed
 * check ends at openLoginFragment, whose success delegate openManifestAfterPin leads to
 * openManifest. The shared flags built, loggedIn, isManifestAPI and pushConfigRegister track this
 * flow, and push intents are sent through onNewIntent to a feature or the push history.
 */
package com.norvario.core.manifest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.amplifyframework.core.Amplify;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.app_pin_protection.PinProtectionFragment;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.features.weather.AppearanceUnits;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.MessageModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

public class ManifestActivity extends CoordinatorActivity {
    /**
     * The shared builder from ManifestBuilder.getInstance. Most methods read builder.appManifest,
     * so they rely on build having assigned it.
     */
    public ManifestBuilder builder = null;

    /**
     * Guards build so onCreate and onNewIntent parse the manifest only once. rebuild,
     * rebuildNewManifest and safeClose reset it to false.
     */
    protected boolean built = false;
    protected boolean loggedIn = false;

    /**
     * Keeps setupAuthentication from configuring the Amplify plugins twice within this activity
     * instance.
     */
    public boolean amplifyConfigured = false;
    /**
     * Set when the auth type is "manifestAPI" or "manifestAPIQR". signOut then only clears the
     * cached key, and openManifestAfterPin turns on pushConfigRegister.
     */
    public boolean isManifestAPI = false;

    /**
     * When true, back presses go to each extraLifecycleDelegate instead of the default back
     * handling.
     */
    public boolean silenceBack;

    /**
     * Passed to ocvSetup in openManifest. It is set true only after a manifest-API login completes
     * in the login fragment.
     */
    protected boolean pushConfigRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null result means no appearance was saved, so the night mode is left unchanged.
        AppearanceUnits appearanceUnits = (AppearanceUnits) transactionCoordinator.load("Weather", "Appearance");

        if (appearanceUnits != null) {
            switch (appearanceUnits) {
                case LIGHT:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case DARK:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case AUTO:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                    break;
                case SYSTEM:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }

        AnalyticsManager.openApp(this, "2.8.2");


        if (!built)
            build();
    }

    public MainManifestFeed getManifest() {
        return builder.appManifest;
    }

    private void build() {
        if (!built) {
            // Set before any work so that a nested call, such as onNewIntent during startup, skips
            // a second build.
            built = true;

            //Begin the spinner
            startLoading();

            //Hide toolbar
            View toolbar = findViewById(R.id.toolbar_root);
            // The toolbar is hidden because the manifest fragments are opened with "toolbar"
            // false.
            toolbar.setVisibility(View.GONE);

            locationCoordinator.getLocation();

            //Check to see if a manifest has already been built
            if (builder == null)
                builder = ManifestBuilder.getInstance();

            // Points the shared builder at this activity before parsing, because the same builder
            // instance outlives activities.
            builder.setActivity(this);

            buildParse();

            built = true;
        }
    }

    public void buildParse() {
        // The callback runs once the manifest is parsed. Colours and theme are applied first so
        // that whatever screen the login branch opens is already styled. The primary hex is also
        // saved in preferences under "primary".
        builder.parse(this, () -> {
            //Set the primary color for the app

            setAppColor(Color.parseColor(builder.appManifest.getPrimaryHex()));
            getPreferences().edit().putString("primary", builder.appManifest.getPrimaryHex()).apply();

            //Apply the theme to the main activity
            setTheme();

            // The status bar colour is only changed when the manifest supplies a hex value.
            if (!isNullOrEmpty(builder.appManifest.getIOSStatusBarBackgroundHex()))
                setStatusBarColor(Color.parseColor(builder.appManifest.getIOSStatusBarBackgroundHex()));

            //Begin the login process
            if (builder.appManifest.getLogin() != null) {

                if (builder.appManifest.getLogin().getAuthType() == null)
                    openManifest();
                else if (builder.appManifest.getLogin().getAuthType().equals("cognito")) {
                    setupAuthentication();
                } else if (builder.appManifest.getLogin().getAuthType().equals("manifestAPI") || builder.appManifest.getLogin().getAuthType().equals("manifestAPIQR")) {
                    isManifestAPI = true;

                    // A failed cache read is treated the same as no saved key, and so is an empty
                    // string, so both lead to the login fragment.
                    String oldLogin = "";
                    try {
                        oldLogin = (String) transactionCoordinator.load("login", "manifestAPIKey");
                    } catch (Exception e){
                        Log.i("App - Caching Error", "Could not retrieve previous login");
                        oldLogin = null;
                    }

                    if (oldLogin != null && !oldLogin.equals("")) {

                        // Revalidates the saved key through the builder. The manifest may change,
                        // so on success the colour, theme and status bar are applied again on the
                        // UI thread.
                        builder.setNewManifest(oldLogin, new ReturnDelegate<String>() {
                            @Override
                            public void receive(String obj) {
                                runOnUiThread(() -> {
                                    displayToast("Login Verified");
                                    appColor = Color.parseColor(builder.appManifest.getPrimaryHex());
                                    getPreferences().edit().putString("primary", builder.appManifest.getPrimaryHex()).apply();

                                    setTheme();

                                    if (!isNullOrEmpty(builder.appManifest.getIOSStatusBarBackgroundHex()))
                                        setStatusBarColor(Color.parseColor(builder.appManifest.getIOSStatusBarBackgroundHex()));

                                    loggedIn = true;

                                    // Pops every fragment, such as the login screen, so that
                                    // openManifest starts from an empty stack.
                                    while (fragmentCoordinator.getFragStack().size() != 0) {
                                        fragmentCoordinator.popBackStackNoClose();
                                    }

                                    // Caches Login/ForceLoadManifest as true before opening, in
                                    // the same way as openManifestAfterPin.
                                    transactionCoordinator.cache("Login", "ForceLoadManifest", true);

                                    openManifest();
                                });
                            }

                            @Override
                            public void error(String message) {
                                runOnUiThread(() -> {
                                    displayToast("Could not verify previous credentials. Please log in again.");
                                    openLoginFragment();
                                });
                            }
                        });
                    } else
                        openLoginFragment();


                } else if (builder.appManifest.getLogin().getAuthType().equals("pinID")) {
                    // A saved PIN is checked by POSTing "pin/pinID", made from the cached PIN and
                    // the manifest's pinID. Only a response containing "PIN verified" counts as
                    // logged in, and anything else falls back to the login fragment.
                    String oldPin = "";
                    try {
                        oldPin = (String) transactionCoordinator.load("login", "pin");
                    } catch (Exception e) {
                        Log.i("App - Caching Error", "Could not retrieve previous login");
                        oldPin = null;
                    }

                    if (oldPin != null && !oldPin.equals("")) {
                        try {
                            apiCoordinator.POST("https://api.pinservice.example/apps/pin/check/",
                                    oldPin + "/" + builder.appManifest.getLogin().getPinID(),
                                    new ReturnDelegate<String>() {
                                        @Override
                                        public void receive(String obj) {
                                            if (obj.contains("PIN verified")) {
                                                displayToast("PIN Verified.");
                                                built = true;
                                                loggedIn = true;
                                                openManifest();
                                            } else {
                                                displayToast("Your credentials have changed. Please log in again.");
                                                openLoginFragment();
                                            }
                                        }

                                        @Override
                                        public void error(String message) {
                                            displayToast("Could not verify previous credentials. Please log in again.");
                                            openLoginFragment();
                                        }
                                    });
                        } catch (Exception e) {
                            Log.i("App - Caching Error", "Could not retrieve previous login");
                            openLoginFragment();
                        }
                    } else
                        openLoginFragment();
                } else {
                    // An auth type that matches no known value opens the manifest with no login
                    // step.
                    openManifest();
                }
            } else
                openManifest();
        });
    }

    /**
     * For "cognito", signs out of Amplify and opens the login fragment once sign-out succeeds.
     * loggedIn is cleared for every auth type.
     */
    private void signOutBeforeSignIn() {

        if (builder.appManifest.getLogin().getAuthType() != null && builder.appManifest.getLogin().getAuthType().equals("cognito")) {
            Amplify.Auth.signOut(
                    () -> openLoginFragment(),
                    e -> Log.e("Amplify.Auth", e.toString())
            );
        }

        loggedIn = false;
    }

    public void signOut() {
        loggedIn = false;

        // For manifest-API logins, clearing the cached key is enough: the next buildParse finds no
        // key and shows the login fragment.
        if (isManifestAPI) {
            transactionCoordinator.cache("login", "manifestAPIKey", null);
            return;
        }

        if (builder.appManifest.getLogin() == null)
            return;

        String authType = builder.appManifest.getLogin().getAuthType();

        if (authType == null)
            return;

        // Clears the credential that buildParse would reuse, so the next start asks for login
        // again. "cognito" signs out of Amplify instead.
        switch (authType) {
            case "cognito":
                Amplify.Auth.signOut(
                        () -> Log.i("Amplify.Auth", "Signed out Successfully"),
                        e -> Log.e("Amplify.Auth", e.toString())
                );
                break;
            case "manifestAPI":
            case "manifestAPIQR":
                transactionCoordinator.cache("login", "manifestAPIKey", null);
                break;
            case "pinID":
                transactionCoordinator.cache("login", "pin", null);
                break;
        }
    }

    /**
     * Opens the login fragment
     */
    protected void openLoginFragment() {
        // The PinProtectionFragment gets the manifest and its pinID, and it calls
        // openManifestAfterPin when login succeeds. getLogin() must not be null here.
        fragmentCoordinator.newFragment(PinProtectionFragment.newInstance(new OCVArgs(
                new SerialPair("toolbar", false),
                new SerialPair("manifest", builder.appManifest),
                new SerialPair("pinID", builder.appManifest.getLogin().getPinID())
        ), this, openManifestAfterPin));
    }

    /**
     * If a true "Amplify"/"Configured" flag is cached (safeClose sets it), the flag is reset and
     * configuration is skipped. Otherwise the plugins are configured once per instance. The
     * session result may arrive off the UI thread, so both outcomes are posted to it. Fetch errors
     * and setup exceptions are only logged.
     */
    private void setupAuthentication() {
        try {
            if (transactionCoordinator.load("Amplify", "Configured") != null && (boolean) transactionCoordinator.load("Amplify", "Configured"))
                transactionCoordinator.cache("Amplify", "Configured", false);
            else if (!amplifyConfigured) {
                AmplifySetup setup = new AmplifySetup();
                setup.configurePlugins(getApplicationContext(), this.getApplication());
                amplifyConfigured = true;
            }

            Amplify.Auth.fetchAuthSession(
                    result -> {
                        Log.i("AmplifyQuickstart", result.toString());
                        if(!result.isSignedIn())
                        {
                            runOnUiThread(() -> openLoginFragment());
                        }
                        else{
                            runOnUiThread(() -> {
                                loggedIn = true;
                                openManifest();
                            });
                        }
                    },
                    error -> Log.e("AmplifyQuickstart", error.toString())
            );
        } catch (Exception e){
            Log.e("App - Error", "Could not intialize Amplify: " + e.getMessage());
        }
    }

    /**
     * Handle incoming push - open the pushed feature or the push history
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Makes sure the manifest build has started, and sets up the push client and token, before
        // the push is handled.
        if (!built)
            build();

        Push3Handler.initClient(this);
        Push3Handler.loadToken(this);


        // The manifest is attached to the intent before the superclass handles it.
        intent.putExtra("manifest", builder.appManifest);
        super.onNewIntent(intent);

        // Extras are read from getIntent(). handlePush passes that same intent in.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            if (extras.containsKey("featureObject")) {
                //Forward the user to the pushed feature
                try {
                    MessageModel.OpenItem feature = (MessageModel.OpenItem) extras.getSerializable("featureObject");
                    FeatureObject featureObject = new FeatureObject();

                    //Load data into FeatureObject
                    featureObject.setImage(feature.image);
                    featureObject.setTitle(feature.title);
                    featureObject.setAnalyticsName(feature.analyticsName);
                    featureObject.setUrl(feature.url);

                    // A non-empty submenuID replaces the URL as the feature's target.
                    if (feature.submenuID != null && !feature.submenuID.equals(""))
                        featureObject.setUrl(feature.submenuID);

                    // The type is turned into a String by concatenating it with "".
                    featureObject.setType(feature.type + "");

                    OCVDialog.dismissAll();

                    // Open dialogs are dismissed first, and the push ID is passed along with the
                    // feature to the action runner.
                    ManifestActionRunner.Companion.getInstance(this).runFeatureFromPush(builder.appManifest, featureObject, null, extras.getString("pushID"));
                } catch (Exception e) {
                    // Any failure, such as a missing or wrong-typed "featureObject", is logged and
                    // the push is ignored.
                    OCVLog.e("App - Parse Error", "Malformed featureObject attached to push notification." );
                }

            } else if (extras.containsKey("pushID")) {
                OCVDialog.dismissAll();
                // A push ID with no feature opens the push history for that ID.
                fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(this, new OCVArgs("pushID", extras.getString("pushID")
                )));
            }

        }

    }

    /**
     * Given to the login fragment as its success delegate. It is posted to the UI thread, clears
     * the fragment stack, caches ForceLoadManifest and opens the manifest.
     */
    private final Delegate openManifestAfterPin = () -> {
        runOnUiThread(() -> {
            if (isManifestAPI)
                pushConfigRegister = true;

            loggedIn = true;

            while (fragmentCoordinator.getFragStack().size() != 0) {
                fragmentCoordinator.popBackStackNoClose();
            }

            transactionCoordinator.cache("Login", "ForceLoadManifest", true);

            openManifest();
        });
    };

    @Override
    public void onBackPressed() {
        if (!silenceBack)
            super.onBackPressed();
        else {
            for (ExtraLifecycleDelegate delegate : extraLifecycleDelegates)
                delegate.onBackPressed();
        }

    }

    /**
     * Chooses the first screen in this order: the manifest's open-to feature, then the tab layout
     * when a tab bar exists, otherwise the plain manifest fragment. Both fragments get ads enabled
     * and the manifest's ad feed.
     */
    protected void openManifest() {
        //Open the basic manifest
        if (!isNullOrEmpty(builder.appManifest.getOpenToFeature()))
            openToFeature(builder.appManifest.getOpenToFeature());
        else if (builder.appManifest != null && builder.appManifest.getTabBar() != null) {
            fragmentCoordinator.newFragment(ManifestTabFragment.newInstance(this,
                    new OCVArgs(
                            new SerialPair("toolbar", false),
                            new SerialPair("ads", true),
                            new SerialPair("adFeed", builder.appManifest != null ? builder.appManifest.getAdsFeed() : null)
                    )
            ));
        } else
            fragmentCoordinator.newFragment(ManifestFragment.newInstance(this,
                    new OCVArgs(
                            new SerialPair("toolbar", false),
                            new SerialPair("ads", true),
                            new SerialPair("adFeed", builder.appManifest != null ? builder.appManifest.getAdsFeed() : null)
                    )
            ));

        // Runs after the first fragment is pushed, passing the push-registration flag set by the
        // manifest-API login.
        ocvSetup(pushConfigRegister);

        built = true;
    }

    protected void openToFeature(String feature) {
        // Looks up the feature by name in the manifest's feature map and hands the result to the
        // action runner to create the fragment.
        FeatureObject featureObject = builder.appManifest.getFeatures().get(feature);

        fragmentCoordinator.newFragment(ManifestActionRunner.Companion.getInstance(this).getFragmentFromFeature(featureObject, builder.appManifest, true));
    }

    /**
     * Sets a plain toolbar title. While the right-hand area is visible, it builds the settings
     * widget into the toolbar with the primary colour and then makes the area INVISIBLE, which
     * keeps its space. Later calls skip the widget because the area is no longer VISIBLE.
     */
    public void setSingleFeatureToolbar(String title) {
        setToolbar(title, null, false);

        RelativeLayout layout = findViewById(R.id.toolbar_relative);
        ImageView settingsIcon = findViewById(R.id.toolbar_icon);

        View settingsView = findViewById(R.id.toolbar_right);
        if (settingsView.getVisibility() == View.VISIBLE) {
            builder.setActivity(this);
            builder.buildSettingsWidget(getManifest().getPrimaryHex(), layout, settingsIcon, 21, 15);
            settingsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles a push that launched the activity by sending the current intent's extras through
     * onNewIntent.
     */
    public void handlePush() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            onNewIntent(getIntent());
        }
    }

    /**
     * Resets the build state and the fragment stack and shows the login screen without parsing the
     * manifest again.
     */
    public void rebuild() {
        builder.setBuilding(false);
        built = false;

        while (fragmentCoordinator.getFragStack().size() != 0)
            fragmentCoordinator.popBackStackNoClose();

        //Pull up the login screen
        openLoginFragment();
    }

    /**
     * The spinner is started between unblock and block so that loading changes are locked while
     * the manifest is parsed again. Push registration is dropped before the new manifest is
     * parsed.
     */
    public void rebuildNewManifest() {
        unblockLoadingChanges();
        startLoading();
        blockLoadingChanges();

        builder.setBuilding(false);
        built = false;

        while (fragmentCoordinator.getFragStack().size() != 0)
            fragmentCoordinator.popBackStackNoClose();

        Push3Handler.deregisterOnSignout(this);

        buildParse();

        unblockLoadingChanges();
        stopLoading();
    }

    /**
     * Caching Amplify/Configured as true makes the next setupAuthentication reset the flag instead
     * of configuring Amplify again.
     */
    public void safeClose() {
        builder.setBuilding(false);
        built = false;
        transactionCoordinator.cache("Amplify", "Configured", true);
    }

    public boolean isUserLoggedIn(){
        return loggedIn;
    }
}
