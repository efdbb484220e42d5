/*
 * These tests check that remote pages open from their menu labels, share their text, follow the
 * chosen language, page between news posts and split the sheriff page into separate views. Each
 * test opens its own AppDriver in try-with-resources, so it is closed when the test ends, and
 * launches the app before tapping anything. Results are read back through two helpers. The text
 * helper reads the string of a TextView. The html helper reads what Robolectric's shadow WebView
 * recorded for the latest load call. Requests are checked by host and path through lastRequest,
 * which shows which feed each page came from.
 */
package com.norvario.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page (type 2) from its two kinds of feed and from a blog, and the sheriff's welcome page. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Casts the view under the id to TextView, so an id naming another kind of view fails with a
     * ClassCastException rather than returning text.
     */
    private static String text(AppDriver app, int id) {
        return ((TextView) app.activity().findViewById(id)).getText().toString();
    }

    /** What the web view was last given by loadData, or by loadDataWithBaseURL when base is set. */
    private static String html(AppDriver app, int id, boolean base) {
        // The shadow keeps the two kinds of load apart, so base must match the call the screen
        // makes: the page view is read with base set, and the sheriff description is read without
        // it.
        WebView web = app.activity().findViewById(id);
        return base ? shadowOf(web).getLastLoadDataWithBaseURL().data : shadowOf(web).getLastLoadData().data;
    }

    @Test
    public void pageShowsThePublicFeedAndThePlainOneInTheChosenLanguage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("About");
            // The page is waited for by its title first. Only then are the loaded body and the
            // request for the public about feed checked.
            assertTrue(app.waitForText("About Demo County", 10000));
            assertTrue(html(app, R.id.page_webview, true).contains("120,000 residents"));
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/page_about.json"));

            // Share runs through the menu of the first Toolbar found under the decor view. The
            // started intent is a chooser that wraps the real send intent in EXTRA_INTENT, so the
            // subject and text are read from that inner intent.
            AppDriver.views(app.activity().getWindow().getDecorView(), Toolbar.class).get(0).getMenu().performIdentifierAction(R.id.menu_share, 0);
            Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
            Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("About Demo County", shared.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("120,000 residents"));
            app.back();

            // The stored language is changed before the next page opens. The Spanish title and
            // body show it is read when a page loads, and the legal path shows this page comes
            // from the plain feed rather than the public one.
            app.activity().getPreferences().edit().putString("current_language", "Spanish").apply();
            app.tap("Terms of Use");
            assertTrue(app.waitForText("Condiciones de uso", 10000));
            assertTrue(html(app, R.id.page_webview, true).contains("acepta usarla"));
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/legal/terms.json"));
        }
    }

    @Test
    public void pageFromTheNewsMovesBetweenPostsKeepsTheFontSizeAndRunsItsButtons() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Top Stories");
            app.tap("Volunteer fire company open house");
            assertTrue(app.waitForText("See the weather", 5000));
            // The order is traced from the open house post: one step right gives Water main
            // flushing, and two steps left give Road work on Main Street. So the posts run road
            // work, open house, water main. Each idle of 200 lets the change of post settle before
            // the title is read.
            app.activity().findViewById(R.id.page_right).performClick();
            app.idle(200);
            assertEquals("Water main flushing", text(app, R.id.page_title));
            app.activity().findViewById(R.id.page_left).performClick();
            app.idle(200);
            app.activity().findViewById(R.id.page_left).performClick();
            app.idle(200);
            assertEquals("Road work on Main Street", text(app, R.id.page_title));

            ((DiscreteSeekBar) app.activity().findViewById(R.id.font_slider)).setProgress(20);
            // The slider both stores textSize, where 14 is only the fallback if the key is absent,
            // and sets the web view's default font size. Both must read 20.
            assertEquals(20, app.activity().getPreferences().getInt("textSize", 14));
            assertEquals(20, ((WebView) app.activity().findViewById(R.id.page_webview)).getSettings().getDefaultFontSize());

            // One step right from Road work returns to the open house post, which carries the See
            // the weather button. Tapping it replaces the page fragment with one whose class name
            // starts with Weather.
            app.activity().findViewById(R.id.page_right).performClick();
            app.idle(200);
            app.tap("See the weather");
            assertFalse(app.top() instanceof PageFragment);
            assertTrue(app.top().getClass().getSimpleName().startsWith("Weather"));
        }
    }

    /**
     * The name goes to the title, the county to its own view, and the body to description_web
     * through loadData without a base URL. The body must start at its first paragraph.
     */
    @Test
    public void sheriffWelcomePageSplitsNameCountyAndBody() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Sheriff");
            assertTrue(app.waitForText("Sheriff Jane Doe", 10000));
            assertEquals("Demo County", text(app, R.id.sheriff_county));
            assertTrue(html(app, R.id.description_web, false).startsWith("<p>Welcome to the Demo County Sheriff's Office."));
        }
    }
}
