/*
 * Exercises the map feature on two feeds: the places feed with its clusters, legend, camera,
 * dropped pins, radar overlay, detail and favourites, and the trails feed whose points carry their
 * own filter values. Search goes through a dialog: openSearch and clear return
 * OCVDialog.currentDialog, check ticks a spinner option, and search runs the query and reads the
 * titles from the list. Marker counts come from MapScreens, where a cluster shows as one marker
 * with no title.
 */
package com.norvario.core.maps;

import static com.norvario.core.maps.MapScreens.map;
import static com.norvario.core.maps.MapScreens.markers;
import static com.norvario.core.maps.MapScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The map feature (type 4) on stubs/data's map_places.json: 9 pins, 4 of them together in Alton, 1 unplaced. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {

    @Test
    public void mapShowsPinsAndTheDetailKeepsAFavourite() throws Exception {
        // Set before the driver is created, so the Near Me button below has this position to
        // centre the camera on.
        AppDriver.setLocation(40.1, -74.95);
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Places");
            // the 4 Alton pins as one cluster, the 4 others apart, the unplaced one left out
            assertTrue(app.waitFor(() -> markers(app).size() == 5, 10000));
            assertTrue(titles(markers(app)).containsAll(Arrays.asList("Brook Creek Park", "Summer Concert")));
            app.activity().findViewById(R.id.legendbutton).performClick();
            app.idle(200);
            assertTrue(AppDriver.texts(OCVDialog.currentDialog.getWindow().getDecorView()).containsAll(Arrays.asList("Legend", "Events", "Libraries", "Parks", "Schools")));
            OCVDialog.dismiss();
            app.activity().findViewById(R.id.near_me).performClick();
            // The camera target must equal the position set at the start exactly.
            assertEquals(new LatLng(40.1, -74.95), map(app).getCameraPosition().target);
            app.activity().findViewById(R.id.droppin).performClick();
            // Entering coordinates in this dialog drops a marker titled User Pin at them.
            app.click(OCVDialog.currentDialog.getWindow().getDecorView(), "Enter Latitude/Longitude");
            ((TextView) OCVDialog.currentDialog.findViewById(R.id.drop_pin_lat_selector)).setText("40.5");
            ((TextView) OCVDialog.currentDialog.findViewById(R.id.drop_pin_long_selector)).setText("-75.5");
            OCVDialog.currentDialog.findViewById(R.id.drop_pin_latlng_drop).performClick();
            assertTrue(app.waitFor(() -> titles(markers(app)).contains("User Pin"), 5000));
            app.activity().findViewById(R.id.droppin).performClick();
            app.click(OCVDialog.currentDialog.getWindow().getDecorView(), "Search for a Location");
            // Searching for a location starts an autocomplete activity; its result is handed back
            // with latitude and longitude extras, as that activity would return them.
            Intent search = shadowOf(app.activity()).getNextStartedActivity();
            assertEquals("com.google.android.libraries.places.AUTOCOMPLETE", search.getAction());
            shadowOf(app.activity()).receiveResult(search, Activity.RESULT_OK,
                    new Intent().putExtra("latitude", 40.7).putExtra("longitude", -75.7));
            // The User Pin must now sit at the searched position, not at the one typed earlier.
            assertTrue(app.waitFor(() -> markers(app).stream().anyMatch(m -> "User Pin".equals(m.getTitle())
                    && m.getPosition().equals(new LatLng(40.7, -75.7))), 5000));
            // The radar overlay asked the radar service for the map's bounds and shows its image.
            assertTrue(app.server.requests.stream().anyMatch(r -> r.host.equals("radblast.wunderground.com")
                    && Double.parseDouble(r.query.get("minlat")) < Double.parseDouble(r.query.get("maxlat"))));
            assertTrue(app.waitFor(() -> ((ImageView) app.activity().findViewById(R.id.weather_radar_gif)).getDrawable() != null, 5000));
            // Opening a pin shows its detail fields; Favorite then stores the pin.
            app.tap("Alton Library");
            assertTrue(app.waitForText("Front desk", 5000));
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("Public library", "1 Main St, Alton", "library@demo.example")));
            app.tapMenu("Favorite");
            app.back();
            // Favourites are saved as a list of pin ids under map/favorites, so one tap stores
            // just the id p1.
            assertEquals(Collections.singletonList("p1"), app.activity().transactionCoordinator.load("map", "favorites"));
        }
    }

    @Test
    public void searchAndFiltersNarrowThePins() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Places");
            assertTrue(app.waitForText("Alton Library", 10000));

            // The lowercase query still matches the three pins whose names hold Library.
            Dialog search = openSearch(app);
            ((TextView) search.findViewById(R.id.search)).setText("library");
            assertEquals(Arrays.asList("Alton Library", "Cedar Library", "Mobile Library Van"), search(app, search));

            // Each section clears first, so the filters of the one before do not narrow it.
            search = clear(app, search);
            check(search, R.id.map_search_type_select, "Parks");
            assertEquals(Arrays.asList("Alton Park", "Brook Creek Park"), search(app, search));

            // a primary filter offers its secondary ones; tags narrow further
            search = clear(app, search);
            check(search, R.id.map_search_county_select, "North");
            check(search, R.id.map_search_city_select, "Alton");
            assertEquals(Arrays.asList("Alton Elementary School", "Alton Library", "Alton Park", "Farmers Market"), search(app, search));
            // The dialog is reopened rather than cleared, so the county and city ticks stay, and
            // the tag narrows those four results to two.
            search = openSearch(app);
            check(search, R.id.map_search_tags_select, "Parking");
            assertEquals(Arrays.asList("Alton Library", "Farmers Market"), search(app, search));

            // a start date after the market's start leaves only the concert of the events
            search = clear(app, search);
            // Only Events are ticked here, so the start date is what narrows the result.
            check(search, R.id.map_search_type_select, "Events");
            search.findViewById(R.id.map_search_start).performClick();
            // The start field opens a platform DatePickerDialog, taken as the latest dialog;
            // updateDate takes a zero-based month.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 5, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(200);
            assertEquals(Collections.singletonList("Summer Concert"), search(app, search));
        }
    }

    /**
     * Ticking every type but Events drops the event from the Alton group: the pins left there are
     * drawn one by one, no untitled cluster marker remains, and the count goes from 5 to 6.
     */
    @Test
    public void fourPinsTogetherMakeACluster() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Places");
            // the 4 Alton pins (one an event) as one unnamed cluster marker, the 4 others apart
            assertTrue(app.waitFor(() -> markers(app).size() == 5, 10000));
            // A cluster marker has a null title, so its presence shows up as a null among the
            // titles.
            assertTrue(titles(markers(app)).contains(null));
            // without events 3 Alton pins are left: drawn one by one
            app.activity().findViewById(R.id.searchbutton).performClick();
            check(OCVDialog.currentDialog, R.id.map_search_type_select, "Libraries");
            check(OCVDialog.currentDialog, R.id.map_search_type_select, "Parks");
            check(OCVDialog.currentDialog, R.id.map_search_type_select, "Schools");
            OCVDialog.currentDialog.findViewById(R.id.map_search).performClick();
            assertTrue(app.waitFor(() -> markers(app).size() == 6, 5000));
            assertFalse(titles(markers(app)).contains(null));
            assertTrue(titles(markers(app)).containsAll(Arrays.asList("Alton Library", "Alton Park", "Alton Elementary School")));
        }
    }

    @Test
    public void versionThreeFeedGivesPinTypesAndFilters() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Trails"); // map_trails.json: a plain list of 4 points; subtype "list" opens the list
            assertTrue(app.waitForText("Creek Trail", 10000));
            // All four points are drawn as separate markers, none merged into a cluster.
            assertTrue(app.waitFor(() -> markers(app).size() == 4, 5000));
            // each point's sort and sortSecondary become a filter and its sub-filter
            Dialog search = openSearch(app);
            // Easy and Gravel come from the points' sort and sortSecondary values; together they
            // match one trail.
            check(search, R.id.map_search_county_select, "Easy");
            check(search, R.id.map_search_city_select, "Gravel");
            assertEquals(Collections.singletonList("Mill Trail"), search(app, search));
            search = clear(app, search);
            // A point's pin type is offered under the type filter.
            check(search, R.id.map_search_type_select, "Boat Ramps");
            assertEquals(Collections.singletonList("Lake Ramp"), search(app, search));
        }
    }

    /**
     * Opens the search dialog from the pin search button; the 200 ms idle lets it show before
     * OCVDialog.currentDialog is read.
     */
    private static Dialog openSearch(AppDriver app) {
        app.activity().findViewById(R.id.pin_search_button).performClick();
        app.idle(200);
        return OCVDialog.currentDialog;
    }

    /**
     * Clears every filter, then returns the dialog current afterwards, which callers use in place
     * of the one passed in.
     */
    private static Dialog clear(AppDriver app, Dialog search) {
        search.findViewById(R.id.map_search_clear).performClick();
        app.idle(200);
        return OCVDialog.currentDialog;
    }

    /** Runs the search and returns the titles the list then shows. */
    private static List<String> search(AppDriver app, Dialog search) {
        // Runs the search; the 300 ms idle lets the list refill before its children are read.
        search.findViewById(R.id.map_search).performClick();
        app.idle(300);
        RecyclerView list = app.activity().findViewById(R.id.map_list);
        List<String> titles = new ArrayList<>();
        // Only the rows the RecyclerView has laid out are read, so a longer result would be cut to
        // what fits the screen size set in @Config.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.map_list_item_title)).getText().toString());
        }
        return titles;
    }

    /** Ticks the option titled title in the multi-select spinner. */
    private static void check(Dialog dialog, int spinnerId, String title) {
        Spinner spinner = dialog.findViewById(spinnerId);
        // Position 0 is never matched. Each row is built by getDropDownView with no view to reuse,
        // and clicking its CheckBox toggles that option, so calling this on an option already
        // ticked would untick it.
        for (int i = 1; i < spinner.getAdapter().getCount(); i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            if (title.contentEquals(((TextView) row.findViewById(R.id.spinner_text)).getText())) {
                ((CheckBox) row.findViewById(R.id.spinner_checkbox)).performClick();
                return;
            }
        }
        // Fails the test when no option after position 0 has this title.
        throw new AssertionError("no option " + title);
    }

    @Test
    public void aMapFeedThatFailsStopsTheLoading() throws Exception {
        // Both map feeds are replaced with text that is not JSON.
        try (AppDriver app = new AppDriver(AppDriver.dataWith(AppDriver.PUBLIC + "map_places.json", "not json",
                AppDriver.PUBLIC + "map_trails.json", "not json"))) {
            app.launch();
            // Opens each named feature in turn and checks, through the driver, that its loading
            // ends despite the parse failure.
            app.expectEachStopsLoading("Places", "Trails");
        }
    }
}
