/*
 * Robolectric tests of three screens fed by the paginated blog endpoints. The first is the FAQ,
 * with expandable rows, an image popup, next-page loading and server search. The second is the
 * feature toggle, which embeds the feature of its first entry. The third is preparedness, with
 * before, during and after tabs in a ViewPager. Each test checks the query parameters and headers
 * that the server recorded, then the texts the screen shows.
 */
package com.norvario.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The features fed by the paginated blog API: FAQ, feature toggle and preparedness. */
@RunWith(RobolectricTestRunner.class)
public class BlogFeaturesTest {

    @Test
    public void faqExpandsQuestionsShowsImagesPagesAndSearches() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("FAQ");
            assertTrue(app.waitForText("How do I contact the sheriff?", 10000));
            // The trailing * lets any path suffix match. The query map of the last matching
            // request is read.
            Map<String, String> q = app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").query;
            // The FAQ asks for page 1 of ten entries of blog_faq, sorted by name A to Z.
            assertEquals(Arrays.asList("blog_faq", "10", "nameAZ", "normal", "1"),
                    Arrays.asList(q.get("blogKey"), q.get("limit"), q.get("sort"), q.get("type"), q.get("page")));

            // Tapping a question expands its row, which here sits at adapter position 3.
            app.tap("How do I pay my property taxes?");
            RecyclerView list = app.activity().findViewById(R.id.faq_rv);
            View row = list.findViewHolderForAdapterPosition(3).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.expanded_view).getVisibility());
            // The static views call searches only inside the row's carousel. Clicking its first
            // image opens the popup dialog.
            AppDriver.views(row.findViewById(R.id.carouselViewFAQ), ImageView.class).get(0).performClick();
            app.idle(200);
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            // The popup's close button dismisses it.
            popup.findViewById(R.id.blog_image_close).performClick();
            assertFalse(popup.isShowing());

            list.scrollToPosition(9);
            // Scrolling to the tenth row fetches page 2, which adds two entries for 12 in all.
            assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() == 12, 10000));
            assertEquals("2", app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").query.get("page"));

            EditText search = app.activity().findViewById(R.id.search);
            search.setText("burn");
            // Search runs on the keyboard's search action, not on each keystroke, and calls the
            // paginatedSearch endpoint with the text as q.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
            assertEquals("burn", app.lastRequest("blog-api.example", "/dev/paginatedSearch/*").query.get("q"));
            assertTrue(app.waitForText("How do I get a burn permit?", 5000));
        }
    }

    @Test
    public void featureToggleEmbedsTheFeatureOfTheFirstEntry() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Featured");
            assertTrue(app.waitForText("About Demo County", 10000));
            // The toggle's blog comes from its own host and sends blogKey blog_toggle with limit
            // 250 and dateAsc sort. Its x-api-key header carries "noApiKey".
            StandInServer.Request r = app.lastRequest("api.example", "/dev/paginatedBlog/*");
            assertEquals(Arrays.asList("blog_toggle", "250", "dateAsc", "noApiKey"),
                    Arrays.asList(r.query.get("blogKey"), r.query.get("limit"), r.query.get("sort"), r.header("x-api-key")));
        }
    }

    @Test
    public void preparednessShowsBeforeDuringAndAfterTabs() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Be Prepared");
            assertTrue(app.waitForText("Build a kit", 10000));
            for (String key : Arrays.asList("blog_prepBefore", "blog_prepDuring", "blog_prepAfter")) {
                // All recorded requests are scanned, not just the last one, because the three tab
                // blogs are each fetched once, sorted by name with limit 100.
                assertTrue(app.server.requests.stream().anyMatch(r -> r.host.equals("paginated-blog.example")
                        && key.equals(r.query.get("blogKey")) && "nameAZ".equals(r.query.get("sort")) && "100".equals(r.query.get("limit"))));
            }
            List<String> texts = app.visibleTexts();
            // Entries in the Before tab keep name order, so "Build a kit" comes before "Make a
            // plan".
            assertTrue(texts.indexOf("Build a kit") < texts.indexOf("Make a plan"));

            app.tap("After");
            ViewPager pager = app.activity().findViewById(R.id.prepared_viewPager);
            // "After" is the third tab, index 2.
            assertEquals(2, pager.getCurrentItem());
            assertTrue(app.waitForText("Avoid downed lines", 5000));
            app.tap("Avoid downed lines");
            // Tapping an entry puts a PageFragment on top.
            assertTrue(app.top() instanceof PageFragment);
            assertTrue(app.waitForText("Avoid downed lines", 5000));
        }
    }
}
