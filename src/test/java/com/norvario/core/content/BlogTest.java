/*
 * Robolectric tests of the News blog fed by the paginated blog API. They cover the request
 * parameters and API key header, loading the second page on scroll, re-sorting through the
 * spinner, server search and clearing it, and search results that load no further pages. They also
 * check that document items open the PDF viewer, a web view or a page, and check the news layout.
 * The last test is a plain unit test of how OCVItem takes its fields from a BlogItem,
 * translations, buttons and nulls included.
 */
package com.norvario.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.models.BlogButton;
import com.norvario.core.models.BlogExtra;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.BlogItemDate;
import com.norvario.core.models.BlogTranslation;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.ItemImage;
import com.norvario.core.models.OCVItem;
import com.norvario.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** The paginated blog (type 0) and the news layouts, against blogs/blog_news.json and blog_documents.json. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    @Test
    public void blogListsTheNewestPostsAndOpensOneAsAPage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("News");
            assertTrue(app.waitForText("Volunteer fire company open house", 10000));
            Map<String, String> q = app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").query;
            assertEquals("blog_news", q.get("blogKey"));
            // Each request carries the app's API key in the x-api-key header.
            assertEquals("demo-api-key", app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").header("x-api-key"));
            app.tap("Water main flushing");
            assertTrue(app.top() instanceof PageFragment);
            // The page title fills in asynchronously, so it is polled.
            assertTrue(app.waitFor(() -> "Water main flushing".contentEquals(((TextView) app.activity().findViewById(R.id.page_title)).getText()), 5000));
        }
    }

    @Test
    public void blogSendsPagingAndSortParameters() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("News");
            assertTrue(app.waitForText("Volunteer fire company open house", 10000));
            StandInServer.Request first = app.lastRequest("blog-api.example", "/dev/paginatedBlog/*");
            // Defaults are ten per page, newest first (dateDesc), type normal, page 1.
            assertEquals(Arrays.asList("10", "dateDesc", "normal", "1"), Arrays.asList(first.query.get("limit"),
                    first.query.get("sort"), first.query.get("type"), first.query.get("page")));

            RecyclerView list = app.activity().findViewById(R.id.blog_recycler);
            // Scrolling to the last loaded row fetches the next page: 10 + 2 rows makes 12.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            app.idle(300);
            assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() == 12, 10000));
            assertEquals("2", app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").query.get("page"));
            list.scrollToPosition(11);
            assertTrue(app.waitForText("Road work on Main Street", 5000));

            ((Spinner) app.activity().findViewById(R.id.spinner_sorting)).setSelection(3);
            // Spinner position 3 selects the nameAZ sort.
            app.idle(300);
            assertTrue(app.waitFor(() -> "nameAZ".equals(app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").query.get("sort")), 5000));
            // A new sort starts again from page 1.
            assertEquals("1", app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").query.get("page"));
            // The >= 0 check keeps a missing title, whose index is -1, from passing the order
            // test.
            assertTrue(app.waitFor(() -> app.visibleTexts().indexOf("Animal shelter adoption day") >= 0
                    && app.visibleTexts().indexOf("Animal shelter adoption day") < app.visibleTexts().indexOf("Budget hearing scheduled"), 5000));
        }
    }

    @Test
    public void blogSearchReplacesTheListWithTheMatches() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("News");
            assertTrue(app.waitForText("Volunteer fire company open house", 10000));
            RecyclerView list = app.activity().findViewById(R.id.blog_recycler);
            list.scrollToPosition(9);
            assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() == 12, 10000)); // page 2 loaded
            EditText search = app.activity().findViewById(R.id.search);
            search.setText("HYDRANT");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The query is sent as typed, uppercase included.
            assertTrue(app.waitFor(() -> app.lastRequest("blog-api.example", "/dev/paginatedSearch/*") != null, 5000));
            StandInServer.Request r = app.lastRequest("blog-api.example", "/dev/paginatedSearch/*");
            assertEquals(Arrays.asList("blog_news", "HYDRANT", "normal"),
                    Arrays.asList(r.query.get("blogKey"), r.query.get("q"), r.query.get("type")));
            // The matches replace the list, so entries that do not match leave the screen.
            assertTrue(app.waitFor(() -> !app.visibleTexts().contains("Volunteer fire company open house"), 5000));
            assertTrue(app.visibleTexts().contains("Water main flushing"));

            // clearing the search reloads the list from its first page
            search.setText("");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(app.waitFor(() -> app.visibleTexts().contains("Volunteer fire company open house"), 5000));
            assertEquals("1", app.lastRequest("blog-api.example", "/dev/paginatedBlog/*").query.get("page"));
            RecyclerView reloaded = app.activity().findViewById(R.id.blog_recycler);
            // Clearing the search reloads only the first page, ten rows; the second page loaded
            // earlier is not restored.
            assertEquals(10, reloaded.getAdapter().getItemCount());
        }
    }

    @Test
    public void searchResultsAreNotPagedFromTheFeed() throws Exception {
        // Builds 30 entries titled "Hydrant check 1" to "Hydrant check 30", each one second newer
        // than the last, so all 30 match the search.
        StringBuilder entries = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            entries.append(i > 1 ? "," : "").append("{\"title\":\"Hydrant check ").append(i)
                    .append("\",\"content\":\"\",\"date\":{\"sec\":").append(1765000000 + i).append(",\"usec\":0},\"images\":[]}");
        }
        // dataWith swaps in this feed for blog_news.json for this driver only.
        try (AppDriver app = new AppDriver(AppDriver.dataWith("blogs/blog_news.json", "{\"entries\":[" + entries + "]}"))) {
            app.launch();
            app.tap("News");
            // Sorted newest first, entry 30 is on page 1.
            assertTrue(app.waitForText("Hydrant check 30", 10000));
            EditText search = app.activity().findViewById(R.id.search);
            search.setText("hydrant");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView list = app.activity().findViewById(R.id.blog_recycler);
            // Only 25 of the 30 matches load.
            assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() == 25, 5000)); // one page of matches
            list.scrollToPosition(24);
            app.idle(1000);
            // Scrolling to the last match and waiting does not load more, so the count stays 25.
            assertEquals(25, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void webviewDetailItemsOpenThePdfViewerOrTheWebView() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Documents");
            app.tap("Budget summary (PDF)");
            // The PDF item opens PDFViewerFragment.
            assertTrue(app.top() instanceof PDFViewerFragment);
            assertNotNull(app.activity().findViewById(R.id.pdf_view));
            app.back();
            app.tap("Meeting agenda");
            assertTrue(app.top() instanceof WebviewFragment);
            // The web item loads its page from the app's public pages path into the web view.
            assertEquals("https://cdn.vendor.example/apps/demoapp/public/pages/agenda.html",
                    shadowOf((WebView) app.activity().findViewById(R.id.webview_view)).getLastLoadedUrl());
            app.back();
            app.tap("Office hours");
            // An item with neither a PDF nor a web page opens as a PageFragment.
            assertTrue(app.top() instanceof PageFragment);
        }
    }

    @Test
    public void newsLayoutShowsTheFeedAndOpensAPost() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            // The news layout shows the same feed as the blog.
            app.tap("Top Stories");
            assertTrue(app.waitForText("Volunteer fire company open house", 10000));
            assertTrue(app.visibleTexts().contains("Water main flushing"));
            app.tap("Water main flushing");
            assertTrue(app.top() instanceof PageFragment);
            assertTrue(app.waitFor(() -> "Water main flushing".contentEquals(((TextView) app.activity().findViewById(R.id.page_title)).getText()), 5000));
        }
    }

    @Test
    public void ocvItemTakesTheBlogItemsFields() {
        FeatureObject weather = new FeatureObject();
        // Gives the button a feature of type "9".
        weather.setType("9");
        // A bare item holding only content and title; it serves both as the Spanish translation
        // and as the item without extras.
        BlogItem es = new BlogItem("<p>Hola</p>", "Hola", null, null, null, null, null, null, null, null, null, false);
        BlogItem item = new BlogItem("<p>Hello</p>", "Hello", null, new BlogItemDate(1700000000L, 0L), "https://x.example/a",
                Arrays.asList(new ItemImage("s1", "l1"), new ItemImage("s2", "l2")),
                new BlogExtra(null, null, Collections.singletonList(new BlogButton("#000000", "#FFFFFF", "Go", weather))),
                new BlogTranslation(es, null, null), "off1", "site1", "agency1", false);
        // OCVItem copies the blog item's fields into its own getters.
        OCVItem o = new OCVItem(item);
        assertEquals("Hello", o.getTitle());
        assertEquals("<p>Hello</p>", o.getDescription());
        // The date is given in seconds: 1700000000 s × 1000 = 1700000000000 ms, plus 0 µs.
        assertEquals(1700000000000L, o.getDate().getTimeInMillis());
        // Full image URLs come from each ItemImage's second argument and thumbnails from its
        // first.
        assertEquals(Arrays.asList("l1", "l2"), o.getImageUrls());
        assertEquals(Arrays.asList("s1", "s2"), o.getThumbUrls());
        assertEquals("https://x.example/a", o.getUrl());
        assertTrue(o.hasButton());
        assertEquals("Go", o.getButtons().get(0).getTitle());
        // The translation's first slot is stored under "SPA"; a slot that is null adds no key, as
        // "FRE" shows.
        assertEquals("Hola", o.getLang_title().get("SPA"));
        assertEquals("<p>Hola</p>", o.getLang_content().get("SPA"));
        assertFalse(o.getLang_title().containsKey("FRE"));
        // The site, agency and id arguments map to getSiteID, getAgencyID and getTwitID.
        assertEquals(Arrays.asList("site1", "agency1", "off1"), Arrays.asList(o.getSiteID(), o.getAgencyID(), o.getTwitID()));

        OCVItem bare = new OCVItem(es);
        // With no date, button, URL or images, getDate is null, hasButton is false, getUrl is ""
        // and the image list is empty.
        assertNull(bare.getDate());
        assertFalse(bare.hasButton());
        assertEquals("", bare.getUrl());
        assertTrue(bare.getImageUrls().isEmpty());
        // A null BlogItem gives an empty title instead of throwing.
        assertEquals("", new OCVItem((BlogItem) null).getTitle());
    }
}
