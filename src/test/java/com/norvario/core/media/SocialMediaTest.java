/*
 * Covers the social media screen and the digest feature. The social screen reads one JSON config
 * for its icon row and "More about us" button and a second JSON digest for its post list; each
 * icon click starts an intent that the test reads back through AppDriver.started. The digest
 * feature shows the same posts with the icon row hidden, and its detail screen steps through them
 * with next and previous buttons, changing title, carousel, HTML body and option buttons per post.
 * The last test serves broken JSON and expects the loading to stop.
 */
package com.norvario.core.media;

import static com.norvario.core.AppDriver.started;
import static com.norvario.core.media.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Social media (type 47) and the digest feature (type 24): icon row, digest list, detail button, digest detail. */
@RunWith(RobolectricTestRunner.class)
public class SocialMediaTest {

    @Test
    public void socialMediaShowsItsIconsTheDigestAndTheDetailButton() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Social Media");
            assertTrue(app.waitForText("Road work on Main Street", 10000));
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().containsAll(Arrays.asList("More about us", "Via County News")));
            // Four posts are listed; the detail test later cycles through these same four.
            assertEquals(4, ((RecyclerView) app.activity().findViewById(R.id.digest_list)).getAdapter().getItemCount());
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/social_main.json"));
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/digest_county.json"));

            RecyclerView icons = app.activity().findViewById(R.id.recyclerView);
            assertEquals(4, icons.getAdapter().getItemCount());
            // getChildAt counts laid-out children, so these clicks need the icons on screen; the
            // first icon opens a web page and the third composes an email whose address is the
            // first entry of the EXTRA_EMAIL array.
            icons.getChildAt(0).findViewById(R.id.imageView).performClick();
            assertEquals("https://www.facebook.com/democounty", started().getDataString());
            icons.getChildAt(2).findViewById(R.id.imageView).performClick();
            Intent mail = started();
            assertEquals("info@demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

            app.tap("More about us");
            // The button loads another page feed, so the test waits for that request rather than
            // for text, then reads the new toolbar title.
            assertTrue(app.waitFor(() -> app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/page_about.json") != null, 10000));
            assertEquals("About", text(app, R.id.toolbar_title));
        }
    }

    @Test
    public void digestFeatureListsTheDigestAndItsDetailPagesThroughThePosts() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("County Digest");
            assertTrue(app.waitForText("Road work on Main Street", 10000));
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().contains("Open gallery"));
            // Here the icon list exists but is GONE, so the feature shows only the digest.
            assertEquals(View.GONE, app.activity().findViewById(R.id.recyclerView).getVisibility());

            app.tap("Road work on Main Street");
            assertEquals("Road work on Main Street", text(app, R.id.digest_title));
            RecyclerView carousel = app.activity().findViewById(R.id.carousel_list);
            assertEquals(2, carousel.getAdapter().getItemCount());
            WebView html = app.activity().findViewById(R.id.digest_description);
            // The body reaches the WebView through loadDataWithBaseURL, which the Robolectric
            // shadow records, so the test searches that HTML for a word of the post.
            assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("repaving"));
            assertEquals("Show All Posts", text(app, R.id.digest_option_1));
            app.tap("Open Link");
            assertEquals("https://demo.example/roadwork", started().getDataString());

            ((DiscreteSeekBar) app.activity().findViewById(R.id.font_slider)).setProgress(20);
            assertEquals(20, html.getSettings().getDefaultFontSize());
            // Moving the slider to 20 sets the WebView's default font size and saves 20 under
            // "textSize" in the activity preferences; 0 is only the fallback if nothing was saved.
            assertEquals(20, app.activity().getPreferences().getInt("textSize", 0));

            app.activity().findViewById(R.id.digest_next).performClick();
            assertEquals("County fair opens", text(app, R.id.digest_title));
            // The second post has no carousel and one option button, so both of those views are
            // GONE.
            assertEquals(View.GONE, app.activity().findViewById(R.id.digest_carousel).getVisibility());
            assertEquals(View.GONE, app.activity().findViewById(R.id.digest_option_2).getVisibility());
            app.tap("Show All Events");
            // This option opens a calendar feed from a different host, so its request is waited
            // for before going back.
            assertTrue(app.waitFor(() -> app.lastRequest("apps.vendor.example", "/feed/calendar/demoapp/7") != null, 10000));
            app.back();

            app.activity().findViewById(R.id.digest_next).performClick();
            assertEquals("Thanks, volunteers!", text(app, R.id.digest_title));
            assertTrue(shadowOf((WebView) app.activity().findViewById(R.id.digest_description))
                    .getLastLoadDataWithBaseURL().data.contains("300 trees"));
            app.tap("View Facebook Page");
            // The post's button links to a Facebook page named by the post's id.
            assertEquals("https://www.facebook.com/12345_67890", started().getDataString());

            // From the third post, two nexts pass the fourth and wrap to the first; previous from
            // the first wraps back to the fourth, whose first option reads differently.
            app.activity().findViewById(R.id.digest_next).performClick();
            app.activity().findViewById(R.id.digest_next).performClick();
            assertEquals("Road work on Main Street", text(app, R.id.digest_title));
            app.activity().findViewById(R.id.digest_prev).performClick();
            assertEquals("Boil water notice lifted", text(app, R.id.digest_title));
            assertEquals("Show All Notifications", text(app, R.id.digest_option_1));
        }
    }

    @Test
    public void aSocialMediaFeedThatFailsStopsTheLoading() throws Exception {
        // dataWith replaces the served social_main.json with text that is not JSON, so the feed
        // fails to parse; expectEachStopsLoading opens the feature and checks that loading ends.
        try (AppDriver app = new AppDriver(AppDriver.dataWith(AppDriver.PUBLIC + "social_main.json", "not json"))) {
            app.launch();
            app.expectEachStopsLoading("Social Media");
        }
    }
}
