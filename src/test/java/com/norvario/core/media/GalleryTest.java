/*
 * Drives the photo gallery through AppDriver. Opening it requests a JSON photo list from the CDN
 * host and shows the titles in a grid. Tapping a cell opens a paged detail whose counter reads
 * "position / total". A search field filters the grid by title or category, and the detail pager
 * holds only the filtered photos. Going back from the detail shows the full grid with the search
 * cleared.
 */
package com.norvario.core.media;

import static com.norvario.core.media.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The photo gallery (type 26): the grid from GalleryController, its search, and the swiped detail. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Clicks the image inside the grid cell at this adapter position, then idles 300 ms before the
     * caller reads the detail; findViewHolderForAdapterPosition gives null for a cell that is not
     * laid out, so the position must be on screen.
     */
    private static void tapPhoto(AppDriver app, int position) {
        RecyclerView grid = app.activity().findViewById(R.id.gallery_recycler);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_image).performClick();
        app.idle(300);
    }

    @Test
    public void galleryShowsThePhotosAndTheDetailSwipesFromTheTappedOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Photo Gallery");
            assertTrue(app.waitForText("Trail bridge", 10000));
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().containsAll(Arrays.asList("Harbor at dawn", "Courthouse steps", "Fair parade")));
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/gallery_photos.json"));

            // Adapter position 2 is the third of four photos, so the one-based counter reads "3 /
            // 4".
            tapPhoto(app, 2);
            assertEquals("Fair parade", text(app, R.id.gallery_detail_title));
            assertEquals("3 / 4", text(app, R.id.gallery_detail_count));
            ViewPager pager = app.activity().findViewById(R.id.gallery_detail_pager);
            assertEquals(4, pager.getAdapter().getCount());
            // Setting the pager's item stands in for a swipe; index 3 is the last photo, giving "4
            // / 4".
            pager.setCurrentItem(3);
            app.idle(100);
            assertEquals("Trail bridge", text(app, R.id.gallery_detail_title));
            assertEquals("4 / 4", text(app, R.id.gallery_detail_count));
        }
    }

    @Test
    public void searchMatchesCategoriesAndTitlesAndTheDetailSwipesOnlyTheMatches() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Photo Gallery");
            assertTrue(app.waitForText("Trail bridge", 10000));
            EditText search = app.activity().findViewById(R.id.search);
            // The upper-case query still matches, so matching ignores case; "parks" is a category
            // shared by Harbor at dawn and Trail bridge, while Fair parade drops out.
            search.setText("PARKS");
            app.idle(100);
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().containsAll(Arrays.asList("Harbor at dawn", "Trail bridge")));
            assertFalse(app.visibleTexts().contains("Fair parade"));
            // "court" matches only the title Courthouse steps, so category and title both feed the
            // filter.
            search.setText("court");
            app.idle(100);
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().contains("Courthouse steps"));
            assertFalse(app.visibleTexts().contains("Harbor at dawn"));

            search.setText("parks");
            app.idle(100);
            // Among the two matches, position 1 is Trail bridge, and the pager holds only the
            // matches, so the counter reads "2 / 2".
            tapPhoto(app, 1);
            assertEquals("Trail bridge", text(app, R.id.gallery_detail_title));
            assertEquals("2 / 2", text(app, R.id.gallery_detail_count));
            app.back();
            assertTrue(app.waitForText("Fair parade", 5000));
            assertEquals("", ((EditText) app.activity().findViewById(R.id.search)).getText().toString());
        }
    }
}
