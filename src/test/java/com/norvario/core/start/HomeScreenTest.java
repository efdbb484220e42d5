/*
 * Robolectric tests of the app's start, whose home screen is built from the manifest the app
 * fetches. They check which texts and views appear, what the server receives, how widgets, ads,
 * search and the tab bar lead to other pages, and how a restart falls back to the cached home
 * screen. Each test uses a fresh AppDriver, and several set app.server.app before launch or
 * restart to pick another demo manifest. One test edits the manifest in a folder from
 * AppDriver.dataWith() and then starts the driver on that folder, so the edit must happen before
 * launch.
 */
package com.norvario.core.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.components.WeatherWidget;
import com.norvario.stubs.StandInServer;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The start: the home screen built from the demo manifest, its widgets and search, the cached start, the popups, the tab bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeScreenTest {

    @Test
    public void startBuildsTheHomeScreenFromTheManifestAndOpensAnEntry() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.expect("About us");
            List<String> texts = app.visibleTexts();
            // toolbar, foobar, labels, section0, section1, widget overlay; the ticker, image and slider by their views and feeds
            for (String part : List.of("Demo County", "Welcome to Demo County", "Your county, in your pocket", "Stay informed",
                    "Powered by Norvario", "News", "Weather", "Settings", "About us")) {
                // The message names the missing text and prints the whole list.
                assertTrue(part + " in " + texts, texts.contains(part));
            }
            assertTrue(texts.toString(), texts.indexOf("Contacts") < texts.indexOf("News")); // section0 above the menu
            assertNotNull(app.activity().findViewById(R.id.ticker_message));
            // The slider feed and the header image load after the first build, so the test waits
            // until both have been requested.
            assertTrue(app.waitFor(() -> app.server.requests.stream().anyMatch(r -> r.path.endsWith("slider_home.json"))
                    && app.server.requests.stream().anyMatch(r -> r.path.endsWith("images/header.png")), 10000));
            // The first recorded request is the manifest POST: its path, its appID form field and
            // its x-api-key header identify the app to the server.
            StandInServer.Request post = app.server.requests.get(0);
            assertEquals("/dev/manifest", post.path);
            assertEquals("demoapp", post.form().get("appID"));
            assertEquals("demo-api-key", post.header("x-api-key"));
            // the ads strip holds the ad feed's image
            assertTrue(app.waitFor(() -> ((ViewFlipper) app.activity().findViewById(R.id.ad_flipper)).getChildCount() == 1, 10000));
            // The ad card is made visible once the ad feed has filled the flipper.
            assertEquals(View.VISIBLE, app.activity().findViewById(R.id.ad_card).getVisibility());
            // the weather card keeps to its temperature, the main menu stays on screen below it
            WeatherWidget card = app.views(WeatherWidget.class).stream().filter(w -> !(w.getParent() instanceof RelativeLayout)).findFirst().get();
            // The card must be shorter than 60 dp, converted to pixels by the activity's getDP.
            assertTrue(card.getHeight() < app.activity().getDP(60));
            // getGlobalVisibleRect returns true only when some part of the view is on screen, so
            // the menu's News item must not be pushed off the tall test screen.
            assertTrue(AppDriver.find(app.activity().getWindow().getDecorView(), "News").getGlobalVisibleRect(new Rect()));
            // the contact widget shows its contact
            app.views(ViewPager2.class).get(0).setCurrentItem(6, false);
            app.expect("555-0100");
            assertTrue(app.visibleTexts().containsAll(List.of("info@demo.example", "100 Main St, Demo City")));

            app.click(((ViewFlipper) app.activity().findViewById(R.id.ad_flipper)).getChildAt(0));
            // A fragment stack of two means the ad's page was pushed on top of the home screen.
            assertTrue(app.waitFor(() -> app.activity().fragmentCoordinator.getFragStack().size() == 2, 5000)); // the ad's calendar
            app.expect("County Council Meeting");
            app.back();

            app.tap("News");
            app.expect("Date Newest-Oldest"); // the news blog
            app.back();
            // Going back from the news blog must return to the home screen, not close the app.
            app.expect("Welcome to Demo County");
        }
    }

    @Test
    public void widgetTapRunsItsFeatureWhosePopupShows() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.expect("About us");
            // Finds the overlay text "About us" and clicks the bgIV image under the same parent,
            // so the click reaches the widget itself rather than its label; get() throws if the
            // text is missing.
            TextView overlay = app.views(TextView.class).stream().filter(v -> "About us".contentEquals(v.getText())).findFirst().get();
            ((View) overlay.getParent()).findViewById(R.id.bgIV).performClick();
            // the about feature opens, with its feature popup
            app.expect("Call or write to us any time.");
            assertTrue(app.visibleTexts().contains("About Demo County"));
        }
    }

    @Test
    public void sliderOverlaysWithEmptyFontSizesStillBuildTheHome() throws Exception {
        File data = AppDriver.dataWith();
        Path manifest = data.toPath().resolve("manifests/demoapp.json");
        // Worked example: String.format(overlay, "Slider footer") gives {"sliderOverlayTitle":
        // "Slider footer", "sliderOverlayTitleFontSize": "", "sliderOverlaySubtitleFontSize": ""},
        // where the font sizes are empty strings.
        String overlay = "{\"sliderOverlayTitle\": \"%s\", \"sliderOverlayTitleFontSize\": \"\", \"sliderOverlaySubtitleFontSize\": \"\"}";
        // String.replace changes every occurrence of the news button key, adding an overlay and a
        // wthHeaderOrFooter after it. If the key is not found, the manifest stays unchanged and
        // the check on the titles below fails.
        Files.writeString(manifest, Files.readString(manifest).replace("\"asButtonKey\": \"news\"", "\"asButtonKey\": \"news\", \"overlay\": "
                + String.format(overlay, "Slider footer") + ", \"wthHeaderOrFooter\": " + String.format(overlay, "Slider header")));
        try (AppDriver app = new AppDriver(data)) {
            app.launch();
            app.expect("Welcome to Demo County");
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("Slider header", "Slider footer", "News")));
        }
    }

    @Test
    public void consolidatedSearchFindsAnItemAndOpensIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            EditText search = app.views(EditText.class).get(0);
            // Focusing the search field starts the download of the consolidated search data. The
            // test waits until that file has been requested before typing, so the query runs
            // against loaded data.
            search.requestFocus();
            app.idle(300);
            assertTrue(app.waitFor(() -> app.server.requests.stream().anyMatch(r -> r.path.endsWith("consolidated_download.json")), 10000));
            search.setText("library");
            app.expect("LIBRARY HOURS EXTENDED");
            // Items that do not match the query, such as the about entry, are left out of the
            // results.
            assertFalse(app.visibleTexts().contains("ABOUT DEMO COUNTY"));
            app.tap("LIBRARY HOURS EXTENDED");
            assertTrue(app.waitFor(() -> app.activity().fragmentCoordinator.getFragStack().size() == 2, 5000));
            app.expect("Library hours extended");
        }
    }

    @Test
    public void secondStartWithTheServerDownShowsTheCachedHomeScreen() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.expect("Welcome to Demo County");
            // A manifest answer that does not parse leaves the cached home screen.
            app.server.app = "nosuchapp";
            app.restart();
            app.expect("Welcome to Demo County");
            // Closing the server and clearing the active network info makes getActiveNetworkInfo
            // return null, so the next start sees no connection at all, unlike the earlier case of
            // an answer that does not parse.
            app.server.close();
            ConnectivityManager cm = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            app.restart();
            app.expect("Welcome to Demo County");
            assertTrue(app.visibleTexts().contains("You are viewing cached content. Check your internet connection."));
            // Besides the notice, the manifest the activity holds is flagged as cached.
            assertTrue(app.activity().getManifest().cached);
        }
    }

    @Test
    public void launchPopupShowsUntilAcceptedAndTheTabBarVariant() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server.app = "popupdemo";
            app.launch();
            app.expect("I Accept");
            assertTrue(app.visibleTexts().containsAll(List.of("Welcome", "View EULA", "View Privacy Policy", "About")));
            app.tap("I Accept");
            assertFalse(app.visibleTexts().contains("I Accept"));
            // After the restart the stored acceptance keeps the popup away, so the manifest's own
            // text shows.
            app.restart();
            app.expect("A launch popup asks first");
            assertFalse(app.visibleTexts().contains("I Accept")); // shown once

            app.server.app = "tabdemo";
            // Switching to tabdemo takes effect only with the restart, which fetches the new
            // manifest.
            app.restart();
            app.expect("Tabs below");
            assertTrue(app.visibleTexts().containsAll(List.of("Home", "News", "About", "Settings")));
            app.tap("News");
            app.expect("Date Newest-Oldest"); // the news blog
        }
    }
}
