/*
 * The form tests fill fields through Screen.type, tap Submit, and check three things: what reached
 * the form host through lastRequest, the submissions FormApi.SUBMISSIONS recorded, and what the
 * screen shows afterwards. SUBMISSIONS is a static list, so the tests read its size before
 * submitting and look only at entries added after it. Setting app.server.app to "formsdemo" before
 * launch switches to a configuration with extra forms and checks. On that configuration the tests
 * cover required and length checks, saved user info, an inactive form, and a tip form that exports
 * its answers instead of sending them.
 */
package com.norvario.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.stubs.FormApi;
import com.norvario.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The form feature (type 5): fields, required checks, the submit POST, saved info, the variants. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FormTest {

    /**
     * The host that every submit goes to. lastRequest with "*" matches any path on it.
     */
    private static final String FORM_HOST = "api.formhost.example";

    @Test
    public void reportFormIsSubmittedAndShowsTheSubmissionId() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Report a Concern");
            assertTrue(app.waitForText("Tell us what you saw.", 10000));
            // Reading the size first makes index before the new submission's place, whatever
            // earlier tests added.
            int before = FormApi.SUBMISSIONS.size();
            Screen.type(app, "Name", "Ann Lee");
            Screen.type(app, "Email", "ann@demo.example");
            Screen.type(app, "Details", "A pothole on Main Street");
            app.tap("Submit");

            // Kind was never chosen, yet it arrives as Road, the spinner's first option. The ID
            // shown in the dialog must be the one the host assigned.
            String popup = Screen.dialogText(Screen.dialogOf(app, "Your ID is:"));
            assertEquals(before + 1, FormApi.SUBMISSIONS.size());
            FormApi.Submission kept = FormApi.SUBMISSIONS.get(before);
            assertEquals("report", kept.formName);
            assertEquals("Ann Lee", kept.fields.get("name"));
            assertEquals("Road", kept.fields.get("kind"));
            assertTrue(popup, popup.contains("Your ID is: " + kept.id));
        }
    }

    @Test
    public void requiredFieldsAndLengthsAreCheckedThenTheBodyCarriesTheAnswersAndSavedInfoComesBack() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server.app = "formsdemo";
            app.launch();
            app.tap("Report a Concern");
            assertTrue(app.waitForText("Tell us what you saw.", 10000));

            // An empty submit shows the form error and marks the required Name row with a
            // background, while the optional Phone row gets none.
            app.tap("Submit");
            assertTrue(app.waitForText(app.activity().getString(R.string.form_error), 5000));
            assertNotNull(Screen.row(app, "Name").getBackground());
            assertNull(Screen.row(app, "Phone").getBackground());
            // A name over 40 characters is refused by the app itself, so no request reaches the
            // form host at this point.
            Screen.type(app, "Name", "A name far longer than the forty characters allowed");
            Screen.type(app, "Email", "ann@demo.example");
            Screen.type(app, "Details", "Loud music every night");
            app.tap("Submit");
            assertTrue(app.waitForText("Name must be less than 40 characters long.", 5000));
            assertNull(app.lastRequest(FORM_HOST, "*"));

            Screen.type(app, "Name", "Ann Lee");
            // The checkbox sends Yes, the High choice sends High, and spinner position 1 sends
            // Noise. The idle of 300 lets the selection take effect before Submit.
            app.click(AppDriver.views(Screen.row(app, "Contact me"), CheckBox.class).get(0));
            app.click(AppDriver.find(Screen.row(app, "Urgency"), "High"));
            AppDriver.views(Screen.row(app, "Kind"), Spinner.class).get(0).setSelection(1);
            app.idle(300);
            app.tap("Submit");
            // The path carries the app ID and the form name, while the query carries appID and a
            // hash that must not be empty. The answers travel as a form body.
            assertTrue(app.waitFor(() -> app.lastRequest(FORM_HOST, "*") != null, 10000));
            StandInServer.Request post = app.lastRequest(FORM_HOST, "*");
            assertEquals("/forms/submit/demoapp/report", post.path);
            assertEquals("demoapp", post.query.get("appID"));
            assertFalse(post.query.get("hash").isEmpty());
            Map<String, String> body = post.form();
            assertEquals("Ann Lee", body.get("name"));
            assertEquals("Loud music every night", body.get("details"));
            assertEquals("Yes", body.get("contactMe"));
            assertEquals("High", body.get("urgency"));
            assertEquals("Noise", body.get("kind"));
            // A successful submit returns to the list, where Report a Concern is shown again, with
            // a success toast.
            assertTrue(app.waitForText("Report a Concern", 5000));
            assertEquals("Form Submitted Successfully", ShadowToast.getTextOfLatestToast());

            // Name and email are saved user info and come back; the details do not.
            app.tap("Report a Concern");
            assertTrue(app.waitForText("Tell us what you saw.", 10000));
            assertEquals("Ann Lee", field(app, "Name"));
            assertEquals("ann@demo.example", field(app, "Email"));
            assertEquals("", field(app, "Details").trim());
            // A blank answer passes the app's check, but the form host refuses it.
            int kept = FormApi.SUBMISSIONS.size();
            app.tap("Submit");
            assertTrue(app.waitFor(() -> "Form Submission Unsuccessful".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(kept, FormApi.SUBMISSIONS.size());
            assertEquals(View.VISIBLE, app.activity().findViewById(R.id.form_submit).getVisibility());
        }
    }

    @Test
    public void inactiveFormOnlyShowsItsMessage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server.app = "formsdemo";
            app.launch();
            app.tap("Summer Survey");
            // The inactive form shows only its message dialog, with Submit gone. OK returns to the
            // form list, where Submit a Tip is seen.
            Screen.dialogOf(app, "The summer survey is closed until June.");
            assertEquals(View.GONE, app.activity().findViewById(R.id.form_submit).getVisibility());
            Screen.clickInDialog(app, "OK");
            assertTrue(app.waitForText("Submit a Tip", 5000));
        }
    }

    @Test
    public void tipFormOffersA911CallAndExportsTheAnswersInsteadOfSending() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server.app = "formsdemo";
            app.launch();
            app.tap("Submit a Tip");
            // Call 911 uses ACTION_DIAL with tel:911, which opens the dialer rather than placing
            // the call.
            Screen.clickInDialog(app, "Call 911");
            Intent call = AppDriver.started();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            assertEquals("tel:911", call.getData().toString());

            Screen.type(app, "Tip", "The gate at the park is broken");
            // Export shares the answers as label and text in a send intent, and no request is made
            // to the form host.
            app.tap("Export");
            Intent share = AppDriver.started();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Tip: The gate at the park is broken"));
            assertNull(app.lastRequest(FORM_HOST, "*"));
        }
    }

    /**
     * Reads the first EditText in the row that has the label.
     */
    private static String field(AppDriver app, String label) {
        return AppDriver.views(Screen.row(app, label), EditText.class).get(0).getText().toString();
    }
}
