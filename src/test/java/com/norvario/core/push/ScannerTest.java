/*
 * Robolectric tests, with native graphics, of the vendor scanner, the QR reader and the conference
 * booth tracker. scan generates a QR image of a text with Ui.qr and passes its path through the
 * scanner.image system property. It then taps a button and idles while the decode completes.
 * Camera permission is granted before each test, and the vendor list is read back from the app
 * cache under "Vendor Scanner"/"Vendors".
 */
package com.norvario.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.features.vendor_scanner.VendorItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

/** The scanners (vendor, QR reader, conference booths) through the scanner stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ScannerTest {

    @Before
    public void camera() {
        // Grants the camera permission before each test, so the scanner screens open without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Points the scanner at a QR image of text, taps button and lets the decode land. */
    private static void scan(AppDriver app, String button, String text) throws Exception {
        // The property is set before the tap so that this scan uses this image; it stays set until
        // the next scan replaces it.
        System.setProperty("scanner.image", Ui.qr(text).getPath());
        app.tap(button);
        // A fixed 1500 idle lets the decode land, so callers can check results right away.
        app.idle(1500);
    }

    @SuppressWarnings("unchecked")
    private static Vector<VendorItem> vendors(AppDriver app) {
        // Unchecked cast of the cached list; it is null while nothing is cached, which the refusal
        // test allows.
        return (Vector<VendorItem>) Ui.cached(app, "Vendor Scanner", "Vendors");
    }

    @Test
    public void vendorScannerKeepsScannedAndTypedVendorsAndSharesThemAsCsv() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Vendor Scanner");
            // The code is a JSON vendor with name, jobTitle, county, workPhone and workEmail.
            scan(app, "Scan Code", "{\"name\":\"Jane Roe\",\"jobTitle\":\"Buyer\",\"county\":\"Lake\","
                    + "\"workPhone\":\"5551234567\",\"workEmail\":\"jane@example.com\"}");
            assertTrue(app.waitForText("Jane Roe", 5000));
            // The card shows the name's initial "J", labelled fields, and the county as "Lake
            // county".
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("J", "Job Title: Buyer", "Address: Lake county", "Phone: 5551234567", "Email: jane@example.com")));

            app.tap("Add Manually");
            // Both fields are found by id inside the Add Manually dialog.
            Ui.all(Ui.dialog(), EditText.class, v -> v.getId() == R.id.name_edit_text).get(0).setText("Al Smith");
            Ui.all(Ui.dialog(), EditText.class, v -> v.getId() == R.id.phone_edit_text).get(0).setText("5559876543");
            app.click(Ui.dialog().findViewById(R.id.dialog_save));
            assertTrue(app.waitForText("Al Smith", 5000));
            // The cache holds two vendors: the scanned one and the typed one.
            assertEquals(2, vendors(app).size());

            // Share writes the CSV and starts a chooser; the wrapped send intent is in its
            // EXTRA_INTENT.
            Ui.first(app.activity().getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(R.id.menu_share, 0);
            Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
            Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/csv", shared.getType());
            // The export goes to the app's external Documents directory.
            File csv = new File(app.activity().getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "Exported_Vendors.csv");
            List<String> lines = Files.readAllLines(csv.toPath());
            assertEquals("Name, Job Title, Address, Phone, Email, Notes", lines.get(0));
            // The header separates with ", " but rows use bare commas; Jane's row keeps a trailing
            // space after "Lake county" and ends with two empty fields after the email.
            assertTrue(lines.toString(), lines.contains("Jane Roe,Buyer,Lake county ,5551234567,jane@example.com,,"));

            // Reopening the feature still shows both vendors, read from the cache.
            app.back();
            app.tap("Vendor Scanner");
            assertTrue(app.waitForText("Al Smith", 5000) && app.waitForText("Jane Roe", 5000));
        }
    }

    @Test
    public void aVendorCodeIsReadAsItsJsonOrRefused() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Vendor Scanner");
            // Plain text that is not JSON is refused with an "Invalid Code" toast, and nothing is
            // stored.
            scan(app, "Scan Code", "VENDOR: Jane Roe");
            assertTrue(app.waitFor(() -> "Invalid Code".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(vendors(app) == null || vendors(app).isEmpty());
            // The refusal also opens a dialog, closed here before the next scan.
            app.click(Ui.dialog().findViewById(R.id.booth_scanner_dismiss));

            // Clears toasts, so the next check sees only this scan's toast.
            ShadowToast.reset();
            // JSON without a name is refused too; it is checked right away because scan has
            // already idled.
            scan(app, "Scan Code", "{\"jobTitle\":\"Buyer\"}");
            assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
            assertTrue(vendors(app) == null || vendors(app).isEmpty());

            // A name alone is enough: state becomes the address when no county is given, the
            // unknown key is ignored, and missing fields stay null.
            scan(app, "Scan Code", "{\"name\":\"Ben Ortiz\",\"state\":\"WA\",\"unknown\":1}");
            assertTrue(app.waitForText("Ben Ortiz", 5000));
            VendorItem vendor = vendors(app).get(0);
            assertEquals("WA", vendor.getAddress());
            assertEquals(null, vendor.getTitle());
            assertEquals(null, vendor.getPhone());
        }
    }

    @Test
    public void qrReaderOpensTheDecodedLinkInTheAppOrOutside() throws Exception {
        String link = "https://cdn.vendor.example/apps/demoapp/public/web/welcome.html";
        try (AppDriver app = new AppDriver()) {
            app.launch();
            // QR Reader opens the decoded link in an in-app WebView titled "QR Result".
            scan(app, "QR Reader", link);
            assertTrue(app.waitForText("QR Result", 5000));
            WebView web = Ui.first(app.activity().getWindow().getDecorView(), WebView.class);
            assertEquals(link, shadowOf(web).getLastLoadedUrl());
            app.back();

            // QR to Browser hands the link to an ACTION_VIEW intent instead of loading it in the
            // app.
            scan(app, "QR to Browser", link);
            Intent view = shadowOf(app.activity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(link), view.getData());
        }
    }

    @Test
    public void boothTrackerVerifiesTheProfileAndKeepsTheBoothsVisited() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Conference Booths");
            // The tracker starts at zero of four booths visited.
            assertTrue(app.waitForText("0 of 4 booths visited", 10000));
            assertTrue(app.visibleTexts().containsAll(List.of("Sheriff's Office", "Public Health", "Not visited yet")));

            app.tap("Scan Booth");
            assertTrue(AppDriver.texts(Ui.dialog()).contains("Visitor Profile"));
            // ids and values are parallel arrays: entry i of values goes into the field with id
            // ids[i].
            int[] ids = {R.id.booth_profile_name, R.id.booth_profile_job_title, R.id.booth_profile_county,
                    R.id.booth_profile_phone, R.id.booth_profile_email, R.id.booth_profile_code};
            String[] values = {"Sam Lee", "Deputy", "Lake", "5550001111", "sam@example.com", "SHERIFF24"};
            for (int i = 0; i < ids.length; i++) {
                ((EditText) Ui.dialog().findViewById(ids[i])).setText(values[i]);
            }
            app.click(Ui.dialog().findViewById(R.id.booth_profile_save));
            // After saving, the profile line shows the name, the job title and "(verified)".
            assertTrue(app.waitForText("Sam Lee, Deputy (verified)", 5000));

            // BOOTH-SO-02 marks Sheriff's Office visited and raises the count to one.
            scan(app, "Scan Booth", "BOOTH-SO-02");
            assertTrue(app.waitForText("1 of 4 booths visited", 5000));
            assertTrue(app.waitFor(() -> "Visited Sheriff's Office!".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // A code that matches no booth gets its own toast.
            scan(app, "Scan Booth", "NOT-A-BOOTH");
            assertTrue(app.waitFor(() -> "This code does not belong to a booth.".equals(ShadowToast.getTextOfLatestToast()), 5000));

            // Reopening keeps the count at one and shows the visited status.
            app.back();
            app.tap("Conference Booths");
            assertTrue(app.waitForText("1 of 4 booths visited", 10000));
            assertTrue(app.visibleTexts().stream().anyMatch(t -> t.startsWith("Visited ")));
        }
    }
}
