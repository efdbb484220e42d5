/*
 * Robolectric tests that drive the app through AppDriver on a tall 360dp-wide screen and check the
 * inmate search against stub servers. The names and listed helpers read the list's name cells in
 * screen order and wait for an exact sequence, so every list check tests order as well as content.
 * Each test opens its own AppDriver in try-with-resources, launches, and taps by visible text. It
 * then asserts on what is shown, what the app cached, and the requests and registrations the stubs
 * recorded.
 */
package com.norvario.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.stubs.InmateApi;
import com.norvario.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The inmate search (list, sort, search, detail, notification registration) and the blog's inmate cells. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class InmateTest {

    /** The inmate names shown, top to bottom. */
    private static List<String> names(AppDriver app) {
        // Keeps only the TextViews whose id is inmate_name, so other row text such as the ID and
        // custody status is ignored; callers take the order Ui.all returns as top to bottom.
        return Ui.all(app.activity().findViewById(R.id.inmates_list), TextView.class, v -> v.getId() == R.id.inmate_name)
                .stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    /**
     * Uses exact equality with List.of(names), so the list must hold these names in this order and
     * nothing else; with one name, this also proves the others were filtered out. names is read
     * again on every check, so a list that is still loading gets more chances before the wait
     * gives up.
     */
    private static boolean listed(AppDriver app, String... names) {
        return app.waitFor(() -> names(app).equals(List.of(names)), 10000);
    }

    @Test
    public void searchOpensAnInmateWithItsChargesAndRegistersForNotifications() throws Exception {
        // try-with-resources closes the driver when the test ends, even after a failed assertion.
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Inmate Search");
            // The first argument is the failure message, so a mismatch prints the names actually
            // shown; the expected order is the list's initial order, not alphabetical.
            assertTrue(names(app).toString(), listed(app, "FOSTER, KEVIN", "DIAZ, MARIA", "ADAMS, RAYMOND", "BAKER, LISA", "CARTER, JAMES", "EVANS, THOMAS"));
            assertTrue(app.visibleTexts().containsAll(List.of("ID: 40230", "IN CUSTODY")));

            app.tap("DIAZ, MARIA");
            WebView detail = app.activity().findViewById(R.id.inmate_detail);
            // The detail WebView counts as loaded once its last loadData HTML ends with the last
            // charge and the list's closing tag.
            assertTrue(app.waitFor(() -> shadowOf(detail).getLastLoadData().data.endsWith("<li>Failure to appear</li></ul>"), 10000));
            // The charges must also be kept in the app cache under the displayed ID 40230.
            assertTrue(Ui.cached(app, "charges", "inmate 40230").toString().contains("Failure to appear"));
            // The charges request goes to the vine-api host for key i104, while the cache key is
            // the displayed ID; it must carry agencyId 2002 as a query parameter and the API key
            // in the x-api-key header.
            StandInServer.Request charges = app.requests("vine-api.example", "/dev/charges/i104").get(0);
            assertEquals("2002", charges.query.get("agencyId"));
            assertEquals("demo-api-key", charges.header("x-api-key"));

            app.tap("Notify Me of Status Change");
            // The registration form counts as ready once the language spinner holds three entries.
            assertTrue(app.waitFor(() -> ((Spinner) app.activity().findViewById(R.id.language_spinner)).getCount() == 3, 10000));
            ((SwitchCompat) app.activity().findViewById(R.id.receive_email)).setChecked(true);
            ((EditText) app.activity().findViewById(R.id.email_field)).setText("kin@example.com");
            // The email switch is turned on and an address set before Submit, since the email is
            // what the registration is checked for below.
            app.tap("Submit");
            assertTrue(app.waitFor(() -> "Registration Success".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Reads the newest registration the InmateApi stub recorded; size()-1 needs at least
            // one entry, and the asserts show the form posts the offender ID, the email and ENG as
            // the language code when none was picked.
            Map<String, String> posted = InmateApi.registrations.get(InmateApi.registrations.size() - 1);
            assertEquals("40230", posted.get("offender_id"));
            assertEquals("kin@example.com", posted.get("email"));
            assertEquals("ENG", posted.get("language_cd"));
            // Exactly one request reached the vendor register endpoint, so Submit posted once.
            assertEquals(1, app.requests("dev-api.vendor.example", "/dev/register").size());
        }
    }

    @Test
    public void theListSortsAndSearchesThroughTheGateway() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Inmate Search");
            assertTrue(listed(app, "FOSTER, KEVIN", "DIAZ, MARIA", "ADAMS, RAYMOND", "BAKER, LISA", "CARTER, JAMES", "EVANS, THOMAS"));
            Spinner sort = app.activity().findViewById(R.id.spinner_sorting);
            // Sort index 3 gives alphabetical order, A to F; index 2 gives EVANS, CARTER, BAKER,
            // ADAMS, DIAZ, FOSTER, which the last gateway request below shows to be sort=dateAsc.
            sort.setSelection(3);
            assertTrue(listed(app, "ADAMS, RAYMOND", "BAKER, LISA", "CARTER, JAMES", "DIAZ, MARIA", "EVANS, THOMAS", "FOSTER, KEVIN"));
            sort.setSelection(2);
            assertTrue(listed(app, "EVANS, THOMAS", "CARTER, JAMES", "BAKER, LISA", "ADAMS, RAYMOND", "DIAZ, MARIA", "FOSTER, KEVIN"));
            // Each list load is a gateway request, so the last one carries the latest sort choice
            // and a page size of 25.
            List<StandInServer.Request> pages = app.requests("gateway.example", "/dev/apprissList/demoapp");
            assertEquals("dateAsc", pages.get(pages.size() - 1).query.get("sort"));
            assertEquals("25", pages.get(pages.size() - 1).query.get("limit"));

            EditText search = app.activity().findViewById(R.id.inmate_search);
            search.setText("40230");
            // Fires the search editor action the way the keyboard's search key would.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Searching by ID 40230 leaves only that inmate.
            assertTrue(listed(app, "DIAZ, MARIA"));
            search.setText("er");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // BAKER, CARTER and FOSTER are the three names containing "er"; the other three do
            // not.
            assertTrue(listed(app, "BAKER, LISA", "CARTER, JAMES", "FOSTER, KEVIN"));
            // get(1) is the second search request, the "er" query, after the ID search; the * lets
            // the path end in anything.
            assertEquals("er", app.requests("gateway.example", "/dev/apprissSearch/*").get(1).query.get("q"));
        }
    }

    @Test
    public void aBlogOfInmateCellsOpensTheInmateDetail() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            // The Jail Roster blog lists inmates as cells; tapping one opens the same inmate
            // detail.
            app.tap("Jail Roster");
            app.tap("HARRIS, ANNA");
            // inmate_date exists only on the detail screen, so its presence marks the navigation
            // as done.
            assertTrue(app.waitFor(() -> app.activity().findViewById(R.id.inmate_date) != null, 10000));
            assertEquals("HARRIS, ANNA", ((TextView) app.activity().findViewById(R.id.inmate_name)).getText().toString());
            // Only the prefix up to "at " is checked, so the time of day is not pinned.
            assertTrue(((TextView) app.activity().findViewById(R.id.inmate_date)).getText().toString().startsWith("Admit Date: May 29, 2024 at "));
            // Next > moves to the following cell's inmate, IRWIN, MARK.
            app.tap("Next >");
            assertTrue(app.waitFor(() -> "IRWIN, MARK".contentEquals(((TextView) app.activity().findViewById(R.id.inmate_name)).getText()), 5000));
        }
    }
}
