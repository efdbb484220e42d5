/*
 * Robolectric tests that drive the whole app through AppDriver to check the contacts screens: the
 * A-to-Z directory with its fast scroller, row menus and search; the icon-card layout; the single
 * location and person cards; and the home-screen directory and contact widget. Each test opens an
 * AppDriver in try-with-resources, launches the app, opens a home entry through Screens.open and
 * waits for the feed to load. It then checks the list's items, the requests the app sent to the
 * server, and the intents that taps start. The private helpers read row titles from the adapter's
 * items rather than from views, so rows that are off screen are counted too.
 */
package com.norvario.core.contacts;

import static com.norvario.core.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.models.OCVItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Contacts (type 1): the directory, icon cards, the single contact and location, the home directory and widget. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Expected row titles of the directory feed, top to bottom. Each single letter is a section
     * header placed before the contacts that start with it, and "#" heads the entry that starts
     * with a digit. The tests also use the indices of this list as adapter positions.
     */
    private static final List<String> DIRECTORY = Arrays.asList("#", "311 Service Line", "A", "Animal Control",
            "Assessor's Office", "B", "Building Permits", "C", "County Clerk", "P", "Parks and Recreation", "S",
            "Sheriff's Office", "W", "Water Department");

    @Test
    public void directoryListsContactsFromAToZAndTheirActionsStartIntents() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Contacts");
            // The feed loads asynchronously, so this polls for up to ten seconds. titles returns
            // an empty list until the list and its adapter exist, so polling never throws. The
            // assertion after it is what fails the test, because the result of waitFor is not
            // checked here.
            app.waitFor(() -> titles(app).equals(DIRECTORY), 10000);
            assertEquals(DIRECTORY, titles(app));
            // A non-null result shows that the screen really fetched its contacts feed from the
            // app's public path.
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/contact_main.json"));
            scrollTo(app, "County Clerk");
            // The fast scroller shows for this lettered directory; the emergency list in the next
            // test has it GONE.
            assertEquals(View.VISIBLE, app.activity().findViewById(R.id.fast_scroller).getVisibility());

            // The row is tapped again before each action so that its menu is open for the label
            // passed to startedBy, which returns the intent that choosing that label started.
            app.tap("County Clerk");
            // This is compared on the raw data string, so the address stays URL-encoded in the geo
            // query: spaces become %20 and the comma becomes %2C.
            assertEquals("geo:0,0?q=100%20Main%20St%2C%20Demo%20City", app.startedBy("Get Directions").getDataString());
            app.tap("County Clerk");
            assertEquals("mailto:clerk@demo.example", address(app.startedBy("Email")));
            app.tap("County Clerk");
            Intent call = app.startedBy("Call");
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            assertEquals("tel:555-0130", address(call));
            app.tap("County Clerk");
            assertEquals("smsto:555-0130", address(app.startedBy("Text")));
            app.tap("County Clerk");
            assertEquals("https://demo.example/clerk", app.startedBy("Visit Website").getDataString());
            app.tap("County Clerk");
            Intent add = app.startedBy("Add Contact");
            // The add-contact intent passes the name and phone as Insert extras rather than in its
            // data URI.
            assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
            assertEquals("County Clerk", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
            assertEquals("555-0130", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
            app.tap("County Clerk");
            Intent share = app.startedBy("Share Contact");
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The shared text is the contact's fields joined by newlines in this order: title,
            // subtitle, phone, email, address and website.
            assertEquals("County Clerk\nRecords and Licenses\n555-0130\nclerk@demo.example\n100 Main St, Demo City\nhttps://demo.example/clerk",
                    share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void searchFiltersAnyFieldAndTheFastScrollerFollowsTheLetterSections() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Contacts");
            app.waitFor(() -> titles(app).equals(DIRECTORY), 10000);
            assertEquals(DIRECTORY, titles(app));
            RecyclerView list = app.activity().findViewById(R.id.contacts_recycler);
            // The list's adapter itself implements SectionIndexer, which is what the fast scroller
            // reads.
            SectionIndexer scroller = (SectionIndexer) list.getAdapter();
            // Only the letter header rows become sections, seven here, in list order.
            assertEquals(Arrays.asList("#", "A", "B", "C", "P", "S", "W"), Arrays.asList(scroller.getSections()));
            // County Clerk is at index 8 of DIRECTORY. Counting headers gives "#" 0, "A" 1, "B" 2
            // and "C" 3, so the row is in section 3.
            assertEquals(3, scroller.getSectionForPosition(DIRECTORY.indexOf("County Clerk")));
            // The entry starting with a digit, at index 1, is in section 0, "#".
            assertEquals(0, scroller.getSectionForPosition(DIRECTORY.indexOf("311 Service Line")));

            EditText search = search(app);
            // "CLERK" matches a row whose title and email hold only "Clerk" or "clerk", which
            // proves the filter ignores case. The filtered list holds just the contact, with no
            // "C" header.
            search.setText("CLERK");
            // Gives the filter time to publish its results before the titles are read.
            app.idle(200);
            assertEquals(Arrays.asList("County Clerk"), titles(app));
            // This phone number appears in no title, so the match has to come from the phone
            // field.
            search.setText("555-0170");
            app.idle(200);
            assertEquals(Arrays.asList("Sheriff's Office"), titles(app));
            // Matches on the website field.
            search.setText("demo.example/parks");
            app.idle(200);
            assertEquals(Arrays.asList("Parks and Recreation"), titles(app));
            // An empty query brings back the full directory, header rows included.
            search.setText("");
            app.idle(200);
            assertEquals(DIRECTORY, titles(app));
            // Returns to the home screen so that Screens.open can find the next entry.
            app.back();

            // Without a layout subtype the feed's own sections head the list, and the 911 alert calls 911.
            Screens.open(app, "Emergency Numbers");
            assertTrue(app.waitForText("In case of an emergency please call 911.", 10000));
            // The alert's "Call 911" button starts a tel:911 intent.
            assertEquals("tel:911", address(app.startedBy("Call 911")));
            assertTrue(app.waitFor(() -> titles(app).contains("Poison Control"), 10000));
            assertNotNull(app.lastRequest("cdn.feedhost.example", "/apps/demoapp/public/contact_emergency.json"));
            // Here the header rows "Hospitals" and "Hotlines" are the feed's own sections and are
            // not letters.
            assertEquals(Arrays.asList("Hospitals", "Demo General Hospital", "Northside Urgent Care", "Hotlines",
                    "Poison Control", "Road Conditions"), titles(app));
            // Without letter sections the fast scroller is hidden.
            assertEquals(View.GONE, app.activity().findViewById(R.id.fast_scroller).getVisibility());
        }
    }

    @Test
    public void iconCardsShowAnIconForEachFieldAndTheirMenuOffersTheDetails() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Staff Directory");
            assertTrue(app.waitFor(() -> titles(app).contains("Priya Raman"), 10000));
            assertNotNull(app.lastRequest("cdn.feedhost.example", "/apps/demoapp/public/contact_staff.json"));
            RecyclerView list = app.activity().findViewById(R.id.contacts_recycler);
            // Luis Ortega has a phone and an email: two icons shown, three kept empty.
            list.scrollToPosition(1);
            app.idle(200);
            LinearLayout icons = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contact_icons);
            // Every card keeps five icon slots. Slots for fields the contact lacks are hidden but
            // stay in the layout, so the child count stays 5.
            assertEquals(5, icons.getChildCount());
            int shown = 0;
            for (int i = 0; i < icons.getChildCount(); i++) {
                // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
                shown += icons.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(2, shown);

            app.tap("Dana Whitfield");
            // "View Details" from the card's menu brings up the contact's long description.
            app.tap("View Details");
            assertTrue(app.waitForText("Oversees county departments and the annual budget.", 5000));
        }
    }

    @Test
    public void singleLocationAndPersonShowOneCardWhoseRowsAndMenuStartIntents() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Town Hall");
            assertTrue(app.waitForText("Demo City Town Hall", 10000));
            // The location card shows the hours, description, address, website, email and phone,
            // plus a fax row with a "Fax: " prefix.
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("Open Mon-Fri 8:30 AM - 4:30 PM",
                    "Council meetings are held on the first Tuesday of each month.", "100 Main St, Demo City",
                    "https://demo.example", "info@demo.example", "555-0100", "Fax: 555-0199")));
            // Tapping the phone row starts a tel: intent for that number.
            assertEquals("tel:555-0100", address(app.startedBy("555-0100")));
            assertEquals("https://demo.example", app.startedBy("https://demo.example").getDataString());
            // Clicking the location image opens a popup dialog holding a web view for the image.
            app.activity().findViewById(R.id.singleLocationImageView).performClick();
            app.idle(300);
            // getLatestDialog returns the most recent dialog shown, which is the image popup.
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing() && popup.findViewById(R.id.blog_image_webview) != null);
            // The popup is dismissed before the toolbar menu is used.
            popup.dismiss();
            app.tapMenu("Save Contact");
            // started() returns the last intent the app started, here the one from the "Save
            // Contact" menu item.
            assertEquals("Demo City Town Hall", started().getStringExtra(ContactsContract.Intents.Insert.NAME));
            app.back();

            // The person layout skips the feed's section header and shows the person.
            Screens.open(app, "Mayor");
            assertTrue(app.waitForText("Jordan Ellis", 10000));
            assertTrue(app.visibleTexts().contains("Mayor of Demo City"));
            // Under the person layout the feed's section title is not shown.
            assertFalse(app.visibleTexts().contains("Office of the Mayor"));
            assertEquals("mailto:mayor@demo.example", address(app.startedBy("mayor@demo.example")));
            app.tapMenu("Share");
            // The person's share text begins with the name, the title and the phone, one per line.
            assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).startsWith("Jordan Ellis\nMayor of Demo City\n555-0105"));
        }
    }

    @Test
    public void homeDirectoryAndContactWidgetShowTheFeedsAndStartIntents() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // Selects a different app configuration on the server. It is set before launch so that
            // the app loads that configuration from the start.
            app.server.app = "contactsdemo";
            app.launch();
            assertTrue(app.waitForText("Departments", 10000));
            // The home directory is picked out as the RecyclerView whose parent is a
            // SwipeRefreshLayout. get() throws if there is none, which fails the test.
            RecyclerView directory = app.views(RecyclerView.class).stream()
                    .filter(v -> v.getParent() instanceof SwipeRefreshLayout).findFirst().get();
            // In this layout the header rows are department groups, not letters.
            assertEquals(Arrays.asList("Departments", "Assessor's Office", "Building Permits", "County Clerk",
                    "Parks and Recreation", "Water Department", "Public Safety", "Animal Control", "Sheriff's Office",
                    "311 Service Line"), titles(directory));
            // Sheriff's Office is at adapter position 8: Departments 0, five departments at 1-5,
            // Public Safety 6, Animal Control 7. It is scrolled in so that it is bound before the
            // tap.
            directory.scrollToPosition(8);
            app.tap("Sheriff's Office");
            assertEquals("tel:555-0170", address(app.startedBy("Call")));

            // The contact widget on the same home screen shows the town hall card.
            assertTrue(app.waitForText("Demo City Town Hall", 10000));
            // Clears the recorded intents so that started() reflects only the widget's buttons.
            AppDriver.clearStarted();
            app.activity().findViewById(R.id.phoneIB_A).performClick();
            assertEquals("tel:555-0100", address(started()));
            app.activity().findViewById(R.id.addressIB_A).performClick();
            // The widget's address button builds the same encoded geo query as the directory.
            assertEquals("geo:0,0?q=100%20Main%20St%2C%20Demo%20City", started().getDataString());
        }
    }

    /** The titles of the rows of the contacts list, top to bottom. */
    private static List<String> titles(AppDriver app) {
        // findViewById may return null before the screen exists; the overload below copes with
        // that.
        return titles(app.activity().findViewById(R.id.contacts_recycler));
    }

    /**
     * The adapter's generic types are unknown from RecyclerView, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A missing list or adapter gives an empty list, so waitFor can poll this before the
        // screen is ready.
        if (list != null && list.getAdapter() != null) {
            // Reads the adapter's items field directly, so header rows and rows off screen are
            // included.
            for (OCVItem item : ((BaseAdapter<?, OCVItem>) list.getAdapter()).items) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    /** Scrolls the contacts list to the row titled title. */
    private static void scrollTo(AppDriver app, String title) {
        RecyclerView list = app.activity().findViewById(R.id.contacts_recycler);
        // The position is the title's index among the adapter's items, headers counted.
        list.scrollToPosition(titles(list).indexOf(title));
        app.idle(200);
    }

    /** The intent's scheme and its decoded address, as "tel:555-0100". */
    private static String address(Intent intent) {
        // getSchemeSpecificPart returns the decoded part, so encoded characters in the address
        // compare as plain text.
        return intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }

    /** The search field of the contacts screen. */
    private static EditText search(AppDriver app) {
        // The search field is not inside the recycler, so the lookup climbs two parents to the
        // screen's root and searches from there.
        View root = (View) app.activity().findViewById(R.id.contacts_recycler).getParent().getParent();
        return root.findViewById(R.id.search);
    }
}
