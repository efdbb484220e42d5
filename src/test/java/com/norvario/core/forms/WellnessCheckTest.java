/*
 * Runs the wellness check through its two questions and checks what follows: the advice shown for
 * the score, the history saved through the activity's transactionCoordinator, the notes kept with
 * a check, the Today's Status screen and the shared text. takeCheck answers both questions in
 * order. The history read back lists the newest check first.
 */
package com.norvario.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.features.wellness_check.WellnessCheckFragment.WellnessCheckItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The wellness check (type 50): the quiz, its score against healthProviderSum, history, status, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WellnessCheckTest {

    /**
     * Key under which the history is loaded back from transactionCoordinator; the reads below find
     * the saved checks only under this key together with "WellnessCheck".
     */
    private static final String FEED = "https://cdn.vendor.example/apps/demoapp/public/wellness_check.json";

    @Test
    public void checkIsScoredKeptInTheHistoryAndShared() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Wellness Check");
            assertTrue(app.waitForText("Take your first wellness check.", 10000));
            // A fever together with a cough gives the result that advises contacting a provider.
            takeCheck(app, "Yes", "Cough");
            assertTrue(app.waitForText("Contact Your Healthcare Provider", 5000));
            assertTrue(app.visibleTexts().contains("Contact your healthcare provider"));
            ((EditText) app.activity().findViewById(R.id.wellness_detail_notes)).setText("Rested all day");
            // The note is typed on the detail screen before leaving it, and the history read just
            // below must then carry it.
            app.back();
            // the note is kept with its check
            @SuppressWarnings("unchecked")
            List<WellnessCheckItem> history = (List<WellnessCheckItem>) app.activity().transactionCoordinator.load("WellnessCheck", FEED);
            assertEquals("Rested all day", history.get(0).getNotes());

            assertTrue(app.waitForText("Contact Your Healthcare Provider", 5000));
            // Share History starts a selection: the check's row is picked, then Share starts the
            // intent whose text is examined.
            app.tap("Share History");
            app.click(Screen.row(app, "Contact Your Healthcare Provider"));
            app.tap("Share");
            String text = AppDriver.started().getStringExtra(Intent.EXTRA_TEXT);
            // The shared text starts with the result title, lists each question with its answer on
            // the next line after "- ", and holds a Notes block with the typed note.
            assertTrue(text, text.startsWith("Contact Your Healthcare Provider\n"));
            assertTrue(text, text.contains("Do you have a fever?\n- Yes\nWhich of these do you have?\n- Cough"));
            assertTrue(text, text.contains("Notes:\nRested all day\n"));
        }
    }

    @Test
    public void scoreReachingTheProviderSumAdvisesContact() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Wellness Check");
            assertTrue(app.waitForText("Complete Wellness Check", 10000));
            app.tap("Complete Wellness Check");
            app.tap("Next");
            // Next with no answer chosen shows this warning dialog instead of moving on.
            Screen.dialogOf(app, "You must select an answer before continuing");
            app.tap("No");
            app.tap("Next");
            app.tap("Headache");
            app.tap("Next");
            // No fever and only a headache stay below the provider sum, so no contact is advised.
            assertTrue(app.waitForText("No Test Needed", 5000));
            app.back();

            // 2.0 for the fever alone equals healthProviderSum: the threshold is inclusive.
            takeCheck(app, "Yes", "None");
            assertTrue(app.waitForText("Contact Your Healthcare Provider", 5000));
            app.back();
            @SuppressWarnings("unchecked")
            List<WellnessCheckItem> history = (List<WellnessCheckItem>) app.activity().transactionCoordinator.load("WellnessCheck", FEED);
            // Two checks taken, newest first: index 0 is the fever check (true, contact advised)
            // and index 1 the earlier no-fever check (false).
            assertEquals(2, history.size());
            assertTrue(history.get(0).getResult());
            assertEquals(false, history.get(1).getResult());

            // Today's Status shows the advice of the most recent check, the one that reached the
            // threshold.
            app.tap("Today's Status");
            assertTrue(app.waitForText("Contact your healthcare provider", 5000));
        }
    }

    /**
     * Starts a check and answers its two questions in order: the fever choice, then the symptom
     * choice, each followed by Next.
     */
    private static void takeCheck(AppDriver app, String fever, String symptom) {
        app.tap("Complete Wellness Check");
        app.tap(fever);
        app.tap("Next");
        app.tap(symptom);
        app.tap("Next");
    }
}
