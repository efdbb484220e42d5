/*
 * The Narcan guide and the CPR and choking screen are stepped through by tapping their buttons,
 * checking the dial intents and the text each step shows. The guide's timers are driven by moving
 * the main looper clock through pass, and the sounds rely on a media info provider set before each
 * test. The disclaimer test checks that every back or home action inside the guide first asks
 * through a dialog.
 */
package com.norvario.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The Narcan guide (type 54) and CPR and choking (type 32). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class GuidesTest {

    /**
     * MediaInfo takes a duration in milliseconds, 600000 here, and a preparation delay, 0 here, so
     * prepare finishes at once. Every data source gets the same info.
     */
    @Before
    public void sounds() {
        // The device decodes the raw sounds; here every sound is a ten-minute clip.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    @Test
    public void narcanGuideWalksThroughTheStepsWithTimersAndOpensTheReportForm() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Narcan Guide");
            assertTrue(app.waitForText("Where to get Narcan", 10000));
            app.click(app.activity().findViewById(R.id.narcan_begin));
            app.tap("Yes, the person responds");
            app.tap("Call 911");
            assertEquals("tel:911", AppDriver.started().getData().toString());
            app.tap("Give Naloxone");
            app.tap("I do not have naloxone");
            assertTrue(app.waitForText("It is time to start CPR.\n\nDo you know CPR?", 5000));
            // After 5 seconds the timer reads 1:55, showing it counts down from two minutes.
            // Another 120 seconds under the metronome brings up the re-evaluate question.
            pass(app, 5);
            assertTrue(app.visibleTexts().contains("1:55"));
            app.tap("No, guide me through hands-only CPR");
            app.tap("Metronome");
            pass(app, 120);
            assertTrue(app.waitForText("Time to re-evaluate.\n\nIs the person breathing normally now?", 5000));
            app.tap("Yes, the person is breathing");
            // The two taps of Report Location end at the report form, known by its Tell us what
            // you saw text.
            app.tap("Report Location");
            app.tap("Report Location");
            assertTrue(app.waitForText("Tell us what you saw.", 10000));
        }
    }

    @Test
    public void narcanDisclaimerOpensAndLeavingAsksFirst() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Narcan Guide");
            assertTrue(app.waitForText("Where to get Narcan", 10000));
            app.click(app.activity().findViewById(R.id.narcan_begin));
            app.click(app.activity().findViewById(R.id.narcan_info_icon));
            // The info icon fetches the disclaimer page from the public feed. Its request is
            // waited for before its title.
            assertTrue(app.waitFor(() -> app.lastRequest("cdn.example", "/apps/a00000000/public/page_narcanDisclaimer.json") != null, 10000));
            assertTrue(app.waitForText("Disclaimer", 10000));
            // The guide keeps back to itself: every back asks first, and going back steps out once.
            app.back();
            // Confirming Go Back steps back one screen to the guide's question, not out of the
            // guide.
            Screen.clickInDialog(app, "Go Back");
            assertTrue(app.waitForText("Yes, the person responds", 5000));

            // The home icon also asks first. Confirming returns to the guide's start, with the
            // question screen gone.
            app.click(app.activity().findViewById(R.id.narcan_home_icon));
            Screen.clickInDialog(app, "Go Back");
            assertTrue(app.waitForText("Where to get Narcan", 5000));
            assertFalse(app.visibleTexts().contains("Yes, the person responds"));
        }
    }

    @Test
    public void cprShowsTheStepsPlaysTheMetronomeAndCalls911() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("CPR and Choking");
            assertTrue(app.waitForText("Adult CPR (hands-only)", 10000));
            app.tap("Start Metronome");
            assertTrue(app.visibleTexts().contains("Stop Metronome"));
            // Moving to Choking stops the metronome, so Stop Metronome is no longer shown.
            app.tap("Choking");
            assertTrue(app.waitForText("Choking (conscious adult or child)", 5000));
            assertFalse(app.visibleTexts().contains("Stop Metronome"));
            app.tap("Call 911");
            Intent call = AppDriver.started();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            assertEquals("tel:911", call.getData().toString());
        }
    }

    /**
     * Advances the main looper clock by the given number of seconds, one second per step, running
     * the tasks due by then. A short idle follows so the screen can catch up.
     */
    private static void pass(AppDriver app, int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        app.idle(100);
    }
}
