/*
 * Checks the weather feature against the test server: which forecast and alert paths are requested
 * for which coordinates, the alerts dialogs, the radar page, unit conversion in settings, the
 * switch to the device location, and the night mode kept across a restart. asked searches the
 * server's request log. openSettings waits until the settings views exist before a test clicks
 * them.
 */
package com.norvario.core.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.stubs.StandInServer;
import com.squareup.moshi.Moshi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Weather (type 9) and the home weather widget on the stand-in weather API: stubs/data/weather
 * holds Demo City (the app's default location, with a winter weather advisory) and Lakeside (no alerts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherTest {

    /**
     * The default night mode is static process state, and the third test leaves it at night, so it
     * is reset after every test to keep later tests from starting dark.
     */
    @After
    public void defaultNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void forecastAlertsAndRadarForTheAppLocation() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            // The home widget shows the temperature before the weather feature is even opened.
            assertTrue(app.waitForText("28\u00b0F", 10000)); // the home widget
            app.tap("Weather");
            assertTrue(app.waitForText("Demo City \u25bc", 10000));
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("Cloudy", "28\u00b0\ua730", "Feels like 25\u00b0F", "N 10 mph")));
            // Each of the three endpoints must have been called with the app's default coordinates
            // 40.0, -75.0.
            for (String path : new String[]{"/dev/alerts", "/dev/forecastHourly", "/dev/forecastDaily"}) {
                assertTrue(path, asked(app, path, "40.0", "-75.0"));
            }
            app.activity().findViewById(R.id.weather_alerts).performClick();
            Dialog alerts = ShadowDialog.getLatestDialog();
            // Picking the alert opens a second dialog with its details; both are dismissed
            // afterwards, the detail first as it is the latest.
            app.click(alerts.getWindow().getDecorView(), "Winter Weather Advisory - 01/15/25");
            assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Severity: Advisory",
                    "Date Issued: January 15, 2025 at 06:00:00 AM")));
            ShadowDialog.getLatestDialog().dismiss();
            alerts.dismiss();

            app.activity().findViewById(R.id.weather_map).performClick();
            app.idle(300);
            WebView radar = app.activity().findViewById(R.id.weather_radar_webview);
            // The radar page URL is built from the same default coordinates.
            assertEquals("https://radar-api.example/dev/radar?latitude=40.0&longitude=-75.0", shadowOf(radar).getLastLoadedUrl());
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unitsConvertAndTheDeviceLocationHasNoAlerts() throws Exception {
        // The device location, used once Current Location is chosen below.
        AppDriver.setLocation(41.49, -81.69);
        // the device location's forecast has five days
        Map<String, Object> lakeside = (Map<String, Object>) StandInServer.json(new File(StandInServer.defaultData(), "weather/lakeside.json"));
        // Only the first five daily entries are kept, to be matched against the day rows at the
        // end.
        lakeside.put("daily", ((List<Object>) lakeside.get("daily")).subList(0, 5));
        // dataWith serves the shortened map, encoded back to JSON with Moshi, in place of the
        // lakeside file.
        try (AppDriver app = new AppDriver(AppDriver.dataWith("weather/lakeside.json", new Moshi.Builder().build().adapter(Object.class).toJson(lakeside)))) {
            app.launch();
            app.tap("Weather");
            assertTrue(app.waitForText("Demo City \u25bc", 10000));
            openSettings(app);
            app.activity().findViewById(R.id.weather_celsius).performClick();
            app.activity().findViewById(R.id.weather_ms).performClick();
            app.activity().findViewById(R.id.weather_kilometers).performClick();
            app.back();
            // 10 mph is 4.47 m/s
            assertTrue(app.waitForText("-2\u00b0\u1d04", 10000));
            // Every unit flips. 28°F gives (28−32)×5/9 ≈ −2.2, shown as −2, and feels-like 25°F
            // gives ≈ −3.9, shown as −4. The rain, pressure and visibility lines also appear in
            // metric units.
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("Feels like -4\u00b0C", "N 4 m/s", "0.0 mm", "1017.0 mbar", "16.1 km")));

            app.tap("Demo City \u25bc");
            app.click(OCVDialog.currentDialog.getWindow().getDecorView(), "Current Location");
            // The location dialog is closed with its own close button once the choice is made.
            OCVDialog.currentDialog.findViewById(R.id.dialog_close).performClick();
            assertTrue(app.waitForText("Current Location \u25bc", 10000));
            // Switching location asks for alerts at the device coordinates.
            assertTrue(asked(app, "/dev/alerts", "41.49", "-81.69"));
            assertTrue(app.waitForText("Sunny", 10000));
            // The device location's data has no alerts, so the alerts button ends up hidden.
            assertTrue(app.waitFor(() -> app.activity().findViewById(R.id.weather_alerts).getVisibility() == View.GONE, 10000));
            LinearLayout days = app.activity().findViewById(R.id.weather_daily_linear);
            // One row per daily entry: five, matching the shortened data.
            assertEquals(5, days.getChildCount());
        }
    }

    @Test
    public void appearanceChosenInSettingsIsAppliedAtTheNextStart() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Weather");
            assertTrue(app.waitForText("Demo City \u25bc", 10000));
            openSettings(app);
            // Dark is chosen and saved; finish ends the activity before the restart.
            app.activity().findViewById(R.id.weather_dark).performClick();
            app.idle(300);
            app.finish();
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); // as a new process starts
            app.restart();
            // After the restart the saved choice is read back and night mode is on again.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        }
    }

    private static void openSettings(AppDriver app) {
        app.tapMenu("Settings");
        // The settings views exist only once that screen is shown, so the wait ends when the
        // Celsius option can be found.
        assertTrue(app.waitFor(() -> app.activity().findViewById(R.id.weather_celsius) != null, 5000));
    }

    private static boolean asked(AppDriver app, String path, String lat, String lon) {
        for (StandInServer.Request request : app.server.requests) {
            // Query values are compared as strings, so the coordinates must be written as the app
            // formats them, for example 40.0 and not 40.
            if (request.path.equals(path) && lat.equals(request.query.get("latitude")) && lon.equals(request.query.get("longitude"))) {
                return true;
            }
        }
        return false;
    }
}
