/*
 * Drives the survey/quiz feature end to end through AppDriver: open it from the launcher, answer
 * four questions of mixed kinds (single choice, multiple choice, short text, long text), and read
 * the score on the result screen. Both tests share the answer and next helpers. next may only be
 * called once the current question is answered, since it asserts that the Next button is visible.
 */
package com.norvario.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The survey/quiz feature (type 44) and its result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SurveyQuizTest {

    @Test
    public void quizAnsweredRightScoresFullMarksAndSharesTheResult() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Safety Quiz");
            // The intro dialog has to show before the first question; dialogOf fails the test if
            // no dialog with this text appears within 10 s.
            Screen.dialogOf(app, "Test your safety knowledge.");
            assertTrue(app.waitForText("1 of 4", 10000));
            app.tap("911");
            next(app);
            app.tap("Water");
            app.tap("Flashlight");
            next(app);
            answer(app, R.id.section_text_field_small, "At the library");
            next(app);
            answer(app, R.id.section_text_field_large, "No pets at home");
            next(app);

            assertTrue(app.waitForText("4/4", 10000));
            assertTrue(app.visibleTexts().contains("Thanks for taking the quiz!"));
            shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            app.tap("Share Results");
            Intent share = AppDriver.started();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/*", share.getType());
        }
    }

    @Test
    public void everyQuestionNeedsAnAnswerAndWrongAnswersLowerTheScore() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Safety Quiz");
            assertTrue(app.waitForText("1 of 4", 10000));
            View next = app.activity().findViewById(R.id.next);
            // Next stays hidden until an answer is chosen, and tapping the same choice a second
            // time deselects it and hides Next again.
            assertEquals(View.GONE, next.getVisibility());
            app.tap("411");
            assertEquals(View.VISIBLE, next.getVisibility());
            app.tap("411");
            assertEquals(View.GONE, next.getVisibility());
            app.tap("411");
            next(app);
            // A wrong answer brings up a dialog explaining it before the quiz moves on to question
            // 2.
            Screen.dialogOf(app, "411 is directory help.");

            assertTrue(app.waitForText("2 of 4", 5000));
            app.tap("Water");
            next(app);
            assertTrue(app.waitForText("3 of 4", 5000));
            answer(app, R.id.section_text_field_small, "Home");
            // An emptied text field counts as no answer, so Next disappears until text is typed
            // again.
            answer(app, R.id.section_text_field_small, "");
            assertEquals(View.GONE, next.getVisibility());
            answer(app, R.id.section_text_field_small, "Home");
            next(app);
            answer(app, R.id.section_text_field_large, "Nothing");
            next(app);
            // Against the first test only the two choice answers differ (411 for 911, Water
            // without Flashlight), and the score falls from 4/4 to 2/4.
            assertTrue(app.waitForText("2/4", 10000));
        }
    }

    /**
     * Sets the text straight on the field found by id, then idles 100 ms so the screen can react
     * before the next step.
     */
    private static void answer(AppDriver app, int field, String text) {
        ((EditText) app.activity().findViewById(field)).setText(text);
        app.idle(100);
    }

    /**
     * Also acts as a check that the question counts as answered: the assertion fails while Next is
     * still hidden. The 500 ms idle lets the next question or the result screen appear.
     */
    private static void next(AppDriver app) {
        View next = app.activity().findViewById(R.id.next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        app.idle(500);
    }
}
