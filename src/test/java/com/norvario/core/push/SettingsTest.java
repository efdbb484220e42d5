/*
 * Robolectric tests that drive the app through AppDriver into its Settings screen and check what
 * each action leaves behind: visible texts, dialogs, toasts, started intents, stored preferences,
 * and requests or records kept on the server side. Each test opens its own AppDriver in
 * try-with-resources, so the driver is closed when the test ends. The helpers enter and pageTitle
 * read the latest shown dialog and the current page title. Steps within a test depend on their
 * order, since each tap acts on whatever screen the previous step left.
 */
package com.norvario.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.stubs.SettingsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Settings (its items, language, units, the secret PIN) and a PIN-protected feature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SettingsTest {

    /** Types pin into the dialog's field and taps button. */
    private static void enter(AppDriver app, String pin, String button) {
        // Ui.first takes the first EditText found under the dialog's window, so the dialog must
        // already be showing with the PIN field as its first text field; Ui.dialog() is null when
        // no dialog is showing.
        Ui.first(Ui.dialog(), EditText.class).setText(pin);
        app.click(Ui.dialog(), button);
    }

    /**
     * Gives an empty string instead of null when the current page has no title view, so callers
     * can call equals on the result inside waitFor without a null check.
     */
    private static String pageTitle(AppDriver app) {
        TextView title = app.activity().findViewById(R.id.page_title);
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void settingsListsItsItemsAndRunsThem() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Settings");
            assertTrue(app.waitForText("Notification Settings", 10000));
            List<String> texts = app.visibleTexts();
            // The message argument prints the whole list of visible texts, so a failure shows
            // which items were missing.
            assertTrue(texts.toString(), texts.containsAll(List.of("Access Controls", "Language", "Weather Widget Settings",
                    "Weather Units - Auto", "Share Our App", "Review on App Store", "Developer Feedback",
                    "Accessibility Statement", "Licenses", "Privacy Policy", "EULA")));

            app.tap("Accessibility Statement");
            // The statement is loaded as HTML data into the page WebView rather than shown as
            // text, so the check reads the last loadDataWithBaseURL call through the Robolectric
            // shadow; that value is null until such a call happens, hence the null check before
            // reading its data.
            assertTrue(app.waitFor(() -> {
                WebView web = app.activity().findViewById(R.id.page_webview);
                return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                        && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("We aim to meet WCAG 2.1 level AA");
            }, 10000));
            app.back();
            app.tap("Licenses");
            assertTrue(app.visibleTexts().contains("License Information"));
            // Close dismisses the license information, so the next tap reaches the settings list
            // again.
            app.tap("Close");
            app.tap("EULA");
            // EULA is opened outside the app: getNextStartedActivity returns the intent the
            // activity started, and its data string is the EULA address.
            Intent eula = shadowOf(app.activity()).getNextStartedActivity();
            assertEquals("https://cdn.acme.example/legal/eula-english.html", eula.getDataString());
            app.tap("Notification Settings");
            assertTrue(app.waitFor(() -> Ui.dialog() != null && AppDriver.texts(Ui.dialog()).contains("County Alerts"), 10000));
        }
    }

    @Test
    public void languageAndUnitsAreKept() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Settings");
            app.tap("Language");
            assertTrue(AppDriver.texts(Ui.dialog()).stream().anyMatch(t -> t.startsWith("Your current language is English.")));
            app.click(Ui.dialog(), "Spanish");
            // Choosing a language stores its name under current_language in the activity's
            // preferences at once, with no wait.
            assertEquals("Spanish", app.activity().getPreferences().getString("current_language", null));

            app.tap("Weather Units - Auto");
            app.tap("Weather Units - Canada");
            assertTrue(app.waitForText("Weather Units - United States", 2000));
            assertEquals("us", app.activity().getPreferences().getString("units", null));

            // Going back and opening Settings again makes the screen be built anew, so the label
            // must come from the stored units, not from the old view.
            app.back();
            app.tap("Settings");
            assertTrue(app.waitForText("Weather Units - United States", 5000));
            app.tap("Language");
            List<String> dialog = AppDriver.texts(Ui.dialog());
            assertTrue(dialog.toString(), dialog.stream().anyMatch(t -> t.startsWith("Your current language is Spanish.")));
            // Once Spanish is the current language, the dialog offers English and no longer lists
            // Spanish.
            assertTrue(dialog.contains("English") && !dialog.contains("Spanish"));
        }
    }

    @Test
    public void holdingTheVersionShowsTheDeveloperItemsThatSendVersionsAndFeedback() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Settings");
            // The version row is found by its text ending in ") | 2.8.2". Waiting for it first
            // makes sure the row exists before it is fetched below, where get(0) would throw on an
            // empty list.
            assertTrue(app.waitFor(() -> !Ui.all(app.activity().getWindow().getDecorView(), TextView.class,
                    v -> v.getText().toString().endsWith(") | 2.8.2")).isEmpty(), 5000));
            View version = (View) Ui.all(app.activity().getWindow().getDecorView(), TextView.class,
                    v -> v.getText().toString().endsWith(") | 2.8.2")).get(0).getParent();
            // A down event, five seconds of main-looper time, then an up event make a long hold.
            // Both events carry time 0, so the length of the hold comes from idleFor, which
            // advances the looper clock and runs any callbacks that become due.
            version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            // The hold turns on the developer preference, which brings up the developer items
            // tapped next.
            assertTrue(app.activity().getPreferences().getBoolean("developer", false));

            app.tap("Feature Version Submission");
            // The form is submitted twice, first with a wrong password and then with the right
            // one. Each round waits until the dialog closes or a toast appears, and the result of
            // that wait is not checked, so the failed first try does not stop the loop.
            for (String pass : new String[]{"wrong", "demo-pass-1"}) {
                ((EditText) Ui.dialog().findViewById(R.id.feature_username)).setText("demo");
                ((EditText) Ui.dialog().findViewById(R.id.feature_password)).setText(pass);
                app.click(Ui.dialog().findViewById(R.id.feature_submit));
                app.waitFor(() -> Ui.dialog() == null || ShadowToast.getTextOfLatestToast() != null, 10000);
            }
            // The latest toast is still the error from the wrong try, which shows that the right
            // try added no toast of its own.
            assertEquals("Error submitting the versioning", ShadowToast.getTextOfLatestToast());
            assertTrue(app.waitFor(() -> Ui.dialog() == null, 10000));
            // The last recorded submission carries the app version under the form key
            // features[Core Feature Version].
            assertEquals("2.8.2", SettingsApi.versions.get(SettingsApi.versions.size() - 1).get("features[Core Feature Version]"));

            app.tap("Push Token");
            // Push Token shares the stored push3_token: the EXTRA_TEXT of the intent returned by
            // AppDriver.started() must equal that preference.
            assertEquals(app.activity().getPreferences().getString("push3_token", null), AppDriver.started().getStringExtra(Intent.EXTRA_TEXT));

            app.tap("Developer Feedback");
            ((EditText) app.activity().findViewById(R.id.dev_feedback_message)).setText("The map is great.");
            app.tap("Send Feedback");
            assertTrue(app.waitFor(() -> "Thank you! Your feedback has been sent.".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals("The map is great.", SettingsApi.feedback.get(SettingsApi.feedback.size() - 1).get("message"));
        }
    }

    @Test
    public void theSecretPinOpensTheSettingsFeatureOnlyWhenRight() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Settings");
            // Seven clicks on the app icon button open the PIN dialog.
            for (int i = 0; i < 7; i++) {
                app.activity().findViewById(R.id.app_icon_btn).performClick();
            }
            assertTrue(AppDriver.texts(Ui.dialog()).contains("Enter Password"));
            enter(app, "1111", "Go");
            assertTrue(app.waitFor(() -> "Access Denied: Incorrect Password".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // "/apps/pin/check/" is 16 characters long, so substring(16) of the first matching
            // request path leaves the typed PIN followed by "/secretPin".
            assertEquals("1111/secretPin", app.requests("api.acme.example", "/apps/pin/check/*").get(0).path.substring(16));

            enter(app, "7777", "Go");
            assertTrue(app.waitForText("Staff Page", 10000));
            // A right PIN opens the staff page and is stored under secretPinString.
            assertEquals("7777", app.activity().getPreferences().getString("secretPinString", null));
        }
    }

    @Test
    public void aPinProtectedFeatureOpensWithTheRightPinAndRemembersIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Deputy Resources");
            assertTrue(app.waitForText("This feature is protected. Enter the PIN to continue.", 5000));
            ((EditText) app.activity().findViewById(R.id.pin_entry)).setText("0000");
            app.tap("Continue");
            assertTrue(app.waitFor(() -> "Access Denied: Incorrect Password".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // A wrong PIN leaves the protecting view visible over the feature.
            assertEquals(View.VISIBLE, app.activity().findViewById(R.id.pin_protect_view).getVisibility());

            ((EditText) app.activity().findViewById(R.id.pin_entry)).setText("1234");
            app.tap("Continue");
            assertTrue(app.waitFor(() -> pageTitle(app).equals("Deputy Resources"), 10000));
            // The right PIN hides the protecting view. It also stores the PIN under demoPinString
            // and caches it in the transactionCoordinator under the group pinProtectedFeature and
            // the key deputy.
            assertEquals(View.GONE, app.activity().findViewById(R.id.pin_protect_view).getVisibility());
            assertEquals("1234", app.activity().getPreferences().getString("demoPinString", null));
            assertEquals("1234", Ui.cached(app, "pinProtectedFeature", "deputy"));

            // A new session opens it again with the remembered PIN, checked anew, without typing it.
            app.controller.pause().stop().destroy();
            app.launch();
            app.tap("Deputy Resources");
            assertTrue(app.waitFor(() -> pageTitle(app).equals("Deputy Resources"), 10000));
            // The path filter matches only the right PIN, so the wrong try is not counted: one
            // request comes from typing the PIN and one from checking it again on reopening.
            assertEquals(2, app.requests("api.pinservice.example", "/apps/pin/check/1234/demoPin").size());
        }
    }
}
