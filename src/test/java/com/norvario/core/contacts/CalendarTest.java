/*
 * Runs the app through AppDriver and checks the type-22 calendar: search, grouping by day, opening
 * at the event nearest now, and detail actions that start intents. It also covers the calendar
 * widget on the home pager and the type-10 Google calendar list with its empty state. The helpers
 * read the adapter's item list directly. Day headers and events share that list, so events()
 * filters headers out before counting. Feeds come from the default data folder, or are replaced
 * for one test with AppDriver.dataWith.
 */
package com.norvario.core.contacts;

import static com.norvario.core.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.models.OCVCalendarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The calendar (type 22) with its detail screen and home widget, and the Google calendar (type 10). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void calendarSearchOpensAnEventWhoseDetailActionsStartIntents() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Events");
            assertTrue(app.waitFor(() -> events(app).size() == 10, 10000));
            // The list must have come from this feed path, as the server's request log shows.
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/calendar_events.json"));
            // The filter applies after the main looper idles; of the ten events, only one matches
            // "council".
            search(app).setText("council");
            app.idle(200);
            assertEquals(1, events(app).size());

            app.tap("County Council Meeting");
            assertTrue(app.waitForText("Regular session", 5000));
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("100 Main St, Demo City", "Phones", "Emails", "Links")));
            // Each contact row starts its own intent. The phone and email rows carry the value as
            // the URI's scheme-specific part, the link row carries the URL as data, and the
            // address row uses the geo scheme.
            assertEquals("555-0100", app.startedBy("Clerk of Council").getData().getSchemeSpecificPart());
            assertEquals("council@demo.example", app.startedBy("Email the council").getData().getSchemeSpecificPart());
            assertEquals("https://demo.example/agenda", app.startedBy("Read the agenda").getDataString());
            assertEquals("geo", app.startedBy("100 Main St, Demo City").getScheme());
            app.tapMenu("Save to Calendar");
            Intent add = started();
            assertEquals(Intent.ACTION_INSERT, add.getAction());
            assertEquals("County Council Meeting", add.getStringExtra(CalendarContract.Events.TITLE));
            // The begin and end extras are epoch milliseconds taken from the event. The end is
            // 7,200,000 ms, two hours, after the begin.
            assertEquals(1797375600000L, add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
            assertEquals(1797382800000L, add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        }
    }

    @Test
    public void eventsAreGroupedByDayAndTheListOpensAtTheEventNearestNow() throws Exception {
        LocalDate today = LocalDate.now();
        StringBuilder feed = new StringBuilder("[");
        List<Long> starts = new ArrayList<>();
        // The loop writes 19 days, from 6 down to -12, newest first, so the list must sort them
        // itself. Days -12 and 1 get events at 15 and 12 hours, in that order, and the other days
        // get one at 12: 21 events in all. Day 0 gets no endDate.
        for (int d = 6; d >= -12; d--) {
            for (int hour : d == -12 || d == 1 ? new int[]{15, 12} : new int[]{12}) {
                // The feed's dates are epoch seconds in the device's zone, which is why now is
                // also taken in seconds at 499.
                long start = today.plusDays(d).atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
                starts.add(start);
                feed.append(feed.length() > 1 ? "," : "").append("{\"title\":\"Day ").append(d).append(" at ").append(hour)
                        .append("\",\"address\":\"\",\"description\":\"\",\"startDate\":").append(start).append(d == 0 ? "" : ",\"endDate\":" + (start + 3600)).append('}');
            }
        }
        long now = System.currentTimeMillis() / 1000;
        // The start closest to now in either direction is the event the list is expected to scroll
        // to.
        long nearest = starts.stream().min((a, b) -> Long.compare(Math.abs(a - now), Math.abs(b - now))).get();

        try (AppDriver app = new AppDriver(AppDriver.dataWith(AppDriver.PUBLIC + "calendar_events.json", feed.append(']').toString()))) {
            app.launch();
            Screens.open(app, "Events");
            // 21 events plus one header for each of the 19 days gives 40 rows.
            assertTrue(app.waitFor(() -> rows(app).size() == 40, 10000));
            List<OCVCalendarItem> rows = rows(app);
            DateTimeFormatter day = DateTimeFormatter.ofPattern("EEEE, MMMM dd", Locale.getDefault());
            int headers = 0;
            for (int i = 0; i < rows.size(); i++) {
                OCVCalendarItem row = rows.get(i);
                assertEquals(row.isHeader(), row instanceof StickyHeader);
                if (row.isHeader()) {
                    headers++;
                    // A header's title is the day of the row that follows it, formatted as "EEEE,
                    // MMMM dd".
                    assertEquals(rows.get(i + 1).getStartDateProcessed().format(day), row.getTitle());
                } else {
                    OCVCalendarItem before = rows.get(i - 1);
                    // An event must follow either its own day's header, or an earlier-or-equal
                    // event on the same day. This is what puts day -12's 15:00 event after its
                    // 12:00 one.
                    assertTrue(before.isHeader() ? before.getTitle().equals(row.getStartDateProcessed().format(day))
                            : before.getStartDateProcessed().toLocalDate().equals(row.getStartDateProcessed().toLocalDate())
                            && before.getStartDateRaw() <= row.getStartDateRaw());
                }
            }
            assertEquals(19, headers);

            // The loop records the row index of the nearest event so its visibility can be
            // checked.
            int position = -1;
            for (int i = 0; i < rows.size(); i++) {
                if (!rows.get(i).isHeader() && rows.get(i).getStartDateRaw() == nearest) {
                    position = i;
                }
            }
            LinearLayoutManager layout = (LinearLayoutManager) list(app).getLayoutManager();
            // A first visible position above 0 shows that the list scrolled away from the top, and
            // the nearest event must lie within the visible range.
            assertTrue(layout.findFirstVisibleItemPosition() > 0);
            assertTrue(layout.findFirstVisibleItemPosition() <= position && position <= layout.findLastVisibleItemPosition());

            // Today's event has no end date: its detail shows the start alone.
            app.tap("Day 0 at 12");
            // With no end date, the detail line ends after the start time, matching "… @ 12:00, PM
            // (…)".
            assertTrue(app.visibleTexts().toString(), app.waitFor(() -> app.visibleTexts().stream().anyMatch(t -> t.matches(".* @ 12:00, PM \\(.*\\)")), 5000));
        }
    }

    @Test
    public void calendarWidgetShowsTheNextEventAndOpensTheCalendar() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The app is switched before launch, so the launch loads that app's home screen, which
            // holds the calendar widget.
            app.server.app = "contactsdemo";
            app.launch();
            // The widget sits on page 1 of the first pager.
            app.views(ViewPager2.class).get(0).setCurrentItem(1, false);
            // The cards show the event of today and the next one, as far as the feed's dates allow.
            assertTrue(app.waitFor(() -> app.visibleTexts().contains("Next Event") || app.visibleTexts().contains("Today"), 10000));
            app.tap("Upcoming Events");
            assertTrue(app.waitFor(() -> events(app).size() == 10, 10000));
            // The calendar opened from the widget carries "Calendar" as its toolbar title.
            assertEquals("Calendar", ((android.widget.TextView) app.activity().findViewById(R.id.toolbar_title)).getText().toString());
        }
    }

    @Test
    public void calendarWidgetsNextEventIsTheNearestOneToCome() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // One event ended a day ago (86400 s) and one starts three days ahead. The widget must
        // skip the past one and show the future one as next.
        String feed = "[{\"title\":\"Past hearing\",\"startDate\":" + (now - 86400) + ",\"endDate\":" + (now - 82800)
                + "},{\"title\":\"Planning session\",\"startDate\":" + (now + 3 * 86400) + ",\"endDate\":" + (now + 3 * 86400 + 3600) + "}]";
        try (AppDriver app = new AppDriver(AppDriver.dataWith(AppDriver.PUBLIC + "calendar_events.json", feed))) {
            app.server.app = "contactsdemo";
            app.launch();
            app.views(ViewPager2.class).get(0).setCurrentItem(1, false);
            assertTrue(app.waitForText("Next Event", 10000));
            assertTrue(app.visibleTexts().toString(), app.waitForText("Planning session", 5000));
        }
    }

    @Test
    public void googleCalendarListsTheFeedInStartOrderOrItsEmptyTitle() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Community Calendar");
            RecyclerView list = app.activity().findViewById(R.id.gcalendar_list);
            // The Google calendar's four events must appear in start order. Tapping one opens a
            // detail screen with its description and location.
            assertTrue(app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 10000));
            List<String> titles = new ArrayList<>();
            for (OCVCalendarItem event : adapterItems(list)) {
                titles.add(event.getTitle());
            }
            assertEquals(Arrays.asList("Youth Soccer Sign-ups", "Senior Lunch and Learn", "Adult Education Open House",
                    "Snowshoe Hike"), titles);
            app.tap("Youth Soccer Sign-ups");
            assertTrue(app.waitFor(() -> app.visibleTexts().contains("Spring season registration."), 5000));
            assertTrue(app.visibleTexts().contains("Parks Office, 20 Field Rd"));
        }
        // An empty array as the feed makes the screen show its empty-state text and hide the list.
        try (AppDriver app = new AppDriver(AppDriver.dataWith(AppDriver.PUBLIC + "gcalendar_community.json", "[]"))) {
            app.launch();
            Screens.open(app, "Community Calendar");
            assertTrue(String.valueOf(app.visibleTexts()), app.waitForText("No community events are scheduled.", 10000));
            assertEquals(View.GONE, app.activity().findViewById(R.id.gcalendar_list).getVisibility());
        }
    }

    /**
     * Returns null until the calendar screen's list exists.
     */
    private static RecyclerView list(AppDriver app) {
        return app.activity().findViewById(R.id.calendar_list);
    }

    /** The rows of the calendar list: day headers and events. */
    private static List<OCVCalendarItem> rows(AppDriver app) {
        RecyclerView list = list(app);
        // An empty list while the view or adapter is missing lets waitFor keep polling instead of
        // failing.
        return list == null || list.getAdapter() == null ? new ArrayList<>() : adapterItems(list);
    }

    private static List<OCVCalendarItem> events(AppDriver app) {
        List<OCVCalendarItem> events = new ArrayList<>();
        for (OCVCalendarItem row : rows(app)) {
            if (!row.isHeader()) {
                events.add(row);
            }
        }
        return events;
    }

    @SuppressWarnings("unchecked")
    private static List<OCVCalendarItem> adapterItems(RecyclerView list) {
        return ((BaseAdapter<?, OCVCalendarItem>) list.getAdapter()).items;
    }

    private static EditText search(AppDriver app) {
        // The search field is looked up two levels above the list, in the container the list and
        // the field share.
        return ((View) list(app).getParent().getParent()).findViewById(R.id.search);
    }
}
