/*
 * Puts components into a running app and drives them. A HorizontalBlogView is built from an
 * attribute set, and a BottomBar is placed over the screen. The reminder screen is pushed through
 * the fragment coordinator, and its save goes out as a calendar intent. BlockLayout is measured
 * and laid out on its own, with no app. Each app test closes its AppDriver through
 * try-with-resources.
 */
package com.norvario.core.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.components.BlockLayout;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.reminders.ReminderFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** Components that app layouts or app code place inside the running app, which the demo app does not. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * Folder URL of the demo app's feed files. The blog strip and the reminder screen load their
     * JSON from here.
     */
    private static final String PUBLIC = "https://cdn.vendor.example/apps/demoapp/public/";

    /** Places the view over the running app's screen, as an app layout does. */
    private static <T extends View> T place(AppDriver app, T view) {
        ((ViewGroup) app.activity().findViewById(android.R.id.content)).addView(view);
        // The idle gives the new view time to attach and lay out before callers inspect it.
        app.idle(300);
        return view;
    }

    @Test
    public void horizontalBlogViewFromXmlShowsItsTitleAndFeedAndOpensItemsAndTheList() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            // The blogFeed and title attributes arrive through an attribute set, the same way XML
            // inflation passes them to the constructor.
            HorizontalBlogView strip = place(app, new HorizontalBlogView(app.activity(), Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.blogFeed, PUBLIC + "blog_news.json").addAttribute(R.attr.title, "County News").build()));
            // Exactly one TextView with the title id may show the given title, so the title is not
            // duplicated inside the strip.
            List<TextView> titles = AppDriver.views(strip, TextView.class).stream()
                    .filter(v -> v.getId() == R.id.horizontal_blog_title).collect(Collectors.toList());
            assertEquals(1, titles.size());
            assertEquals("County News", titles.get(0).getText().toString());

            RecyclerView list = strip.findViewById(R.id.horizontal_blog_list);
            // The feed loads asynchronously, so the test waits up to 10 s for the first row to be
            // bound.
            assertTrue(app.waitFor(() -> list.getChildCount() > 0, 10000));
            assertEquals(12, list.getAdapter().getItemCount());
            assertEquals("Volunteer fire company open house", AppDriver.texts(list.getChildAt(0)).get(0));
            // Clicking an item pushes a PageFragment for it. View-all at 360 opens the paginated
            // list, which loads its own feed, hence the wait at 363.
            app.click(list.getChildAt(0));
            assertTrue(app.top() instanceof PageFragment);

            app.click(strip.findViewById(R.id.horizontal_blog_view_all));
            assertTrue(app.top() instanceof PaginatedBlogFragment);
            View screen = ((PaginatedBlogFragment) app.top()).getView();
            assertTrue(app.waitFor(() -> AppDriver.texts(screen).contains("Water main flushing"), 10000));
        }
    }

    @Test
    public void bottomBarMenuOpensTheSlidingFrameAndSettingsOpensSettings() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            // An empty attribute set gives the default bar, which starts hidden until the menu
            // button is clicked.
            BottomBar bar = place(app, new BottomBar(app.activity(), Robolectric.buildAttributeSet().build()));
            assertTrue(bar.isHidden());
            app.click(bar.findViewById(R.id.bottom_bar_menu));
            assertFalse(bar.isHidden());
            assertEquals(View.VISIBLE, bar.findViewById(R.id.sliding_frame).getVisibility());

            app.click(bar.findViewById(R.id.bottom_bar_settings));
            assertTrue(app.top() instanceof SettingsFragment);
        }
    }

    @Test
    public void reminderListAddsAReminderThroughItsDetailAndTheCalendarApp() throws Exception {
        try (AppDriver app = new AppDriver()) {
            CoordinatorActivity act = app.launch();
            // The reminder screen is pushed directly, with a title and a feed URL as its
            // arguments.
            act.fragmentCoordinator.newFragment(ReminderFragment.newInstance(new OCVArgs(
                    new SerialPair<>("title", "Reminders"), new SerialPair<>("feed", PUBLIC + "reminder_trash.json")), act));
            // Both the fragment's view and its adapter appear asynchronously, so the wait needs
            // both to be present.
            assertTrue(app.waitFor(() -> act.findViewById(R.id.reminders) != null
                    && ((RecyclerView) act.findViewById(R.id.reminders)).getAdapter() != null, 10000));
            RecyclerView list = act.findViewById(R.id.reminders);

            app.click(act.findViewById(R.id.reminder_add));
            app.expect("Bin");
            assertTrue(app.visibleTexts().containsAll(List.of("Title", "Date", "Time", "Note")));
            ((EditText) act.findViewById(R.id.section_text_field)).setText("Bins out");
            // Tapping Save starts an intent, which startedBy returns. It is an insert carrying the
            // typed title as the event title.
            Intent saved = app.startedBy("Save");
            assertEquals(Intent.ACTION_INSERT, saved.getAction());
            assertEquals("Bins out", saved.getStringExtra(CalendarContract.Events.TITLE));
            // After saving, the list screen is back on top and shows the new reminder as its only
            // item.
            assertTrue(app.waitFor(() -> app.top() instanceof ReminderFragment, 5000));
            assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("Bins out"), 5000));
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }

    /**
     * Four children in an exact 400 by 400 spec fill two-by-two cells of 200 px each. Child
     * coordinates are relative to the layout, so the left edge of 100 at 412 does not shift them.
     * For example, the fourth child spans 200 to 400 on both axes.
     */
    @Test
    public void blockLayoutPlacesPlainChildrenTwoByTwoInsideItsOwnWidth() {
        BlockLayout blocks = new BlockLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4; i++) {
            blocks.addView(new View(RuntimeEnvironment.getApplication()));
        }
        blocks.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        blocks.layout(100, 0, 500, 400);
        int[][] expected = {{0, 0, 200, 200}, {200, 0, 400, 200}, {0, 200, 200, 400}, {200, 200, 400, 400}};
        for (int i = 0; i < 4; i++) {
            View child = blocks.getChildAt(i);
            assertArrayEquals(expected[i], new int[]{child.getLeft(), child.getTop(), child.getRight(), child.getBottom()});
        }
    }
}
