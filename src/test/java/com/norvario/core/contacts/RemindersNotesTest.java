/*
 * Robolectric tests of two screens. The first is the reminder form, whose fields come from a feed
 * and whose Save hands a calendar insert intent to another app. The second is the notes screen,
 * whose notes are written, edited and deleted through an editor and are expected to survive an app
 * restart. Each test launches through AppDriver and opens its entry with Screens.open. It fills
 * fields by setting their text directly and checks either the intent started by Save or the texts
 * visible after a restart. The helpers find text fields by id and optional hint, add a note
 * through the editor, and fetch the dialog that was just shown.
 */
package com.norvario.core.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** Reminders (type 45) and notes (type 23). */
@RunWith(RobolectricTestRunner.class)
public class RemindersNotesTest {

    /**
     * The reminder's begin time from the feed, as an instant. The tests format it in the default
     * zone to find the shown date and time fields.
     */
    private static final Date PICKUP = Date.from(Instant.parse("2027-01-05T12:00:00Z"));

    @Test
    public void reminderFormHandsTheReminderAndItsItemsToTheCalendarApp() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Trash Reminder");
            assertTrue(app.waitForText("Trash and recycling pickup", 10000));
            assertNotNull(app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/reminder_trash.json"));
            // The form's labels come from the feed, and the default date is shown in MM/dd/yyyy
            // form.
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("Title", "Date", "Time", "Bin", "Note",
                    new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(PICKUP))));
            // Choosing the second option of the first spinner, the bin, shows that option's text
            // below it.
            app.views(Spinner.class).get(0).setSelection(1);
            app.idle(200);
            assertTrue(app.visibleTexts().contains("Rinse containers; no plastic bags."));
            // The hint narrows the match when more than one shown field has this id.
            field(app, R.id.section_text_field, "Anything to remember").setText("Blue bin by the curb");

            Intent insert = app.startedBy("Save");
            assertEquals(Intent.ACTION_INSERT, insert.getAction());
            // This MIME type marks a single calendar event, so a calendar app takes the insert.
            assertEquals("vnd.android.cursor.item/event", insert.getType());
            assertEquals("Trash and recycling pickup", insert.getStringExtra(CalendarContract.Events.TITLE));
            // The description joins the extra fields as "Label: value" lines separated by a
            // newline, the bin before the note. Title, date and time travel in their own extras.
            assertEquals("Bin: Rinse containers; no plastic bags.\nNote: Blue bin by the curb",
                    insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
            // The begin time is PICKUP unchanged, in epoch milliseconds; the default of 0 would
            // fail if the extra were missing.
            assertEquals(PICKUP.getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
            // After Save the form leaves the screen, so its "Bin" label disappears.
            assertTrue(app.waitFor(() -> !app.visibleTexts().contains("Bin"), 5000));
        }
    }

    @Test
    public void datePickerKeepsTheTimeOfDayAndTimePickerKeepsTheDate() throws Exception {
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // A 12-hour clock with AM/PM, matching how the time field is shown.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "Trash Reminder");
            assertTrue(app.waitForText(date.format(PICKUP), 10000));
            // Tapping the shown date opens the date picker.
            app.tap(date.format(PICKUP));
            DatePickerDialog datePicker = (DatePickerDialog) shown(app);
            // DatePickerDialog months are zero-based, so month 1 is February and the field then
            // reads "02/…".
            datePicker.updateDate(2027, 1, 14);
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(200);
            // Changing the date keeps the time of day, so the time field still shows PICKUP's
            // time.
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("02/14/2027", time.format(PICKUP))));

            app.tap(time.format(PICKUP));
            TimePickerDialog timePicker = (TimePickerDialog) shown(app);
            // updateTime takes a 24-hour hour, so 18:30 shows as "06:30 PM".
            timePicker.updateTime(18, 30);
            timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(200);
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("02/14/2027", "06:30 PM")));

            // The picked values are local wall-clock values, so the expected instant is computed
            // in the system default zone.
            long expected = LocalDateTime.of(2027, 2, 14, 18, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            assertEquals(expected, app.startedBy("Save").getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        }
    }

    @Test
    public void notesAreWrittenListedAndKeptAcrossARestart() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "My Notes");
            // The empty-state text shows while there are no notes.
            assertTrue(app.waitForText("You have no notes yet.", 10000));
            write(app, "Ask about permits", "Bring the site plan.");
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("Ask about permits", "Bring the site plan.")));
            assertFalse(app.visibleTexts().contains("You have no notes yet."));

            // Whatever shows after app.restart() has to come from what the app saved.
            app.restart();
            Screens.open(app, "My Notes");
            assertTrue(app.waitForText("Ask about permits", 10000));
            assertTrue(app.visibleTexts().contains("Bring the site plan."));
        }
    }

    @Test
    public void editedAndDeletedNotesStaySoAfterARestartAndEmptyOnesAreNotKept() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            Screens.open(app, "My Notes");
            // A note with empty title and body is not kept, so the empty-state text remains.
            write(app, "", "");
            assertTrue(app.waitForText("You have no notes yet.", 5000));
            write(app, "Groceries", "Milk");
            write(app, "Call the clerk", "About the deed");

            app.tap("Groceries");
            // Tapping an existing note opens the editor titled "Edit Note".
            assertTrue(app.waitForText("Edit Note", 5000));
            field(app, R.id.notes_edit_body, null).setText("Milk and eggs");
            app.tap("Save");
            assertTrue(app.waitForText("Milk and eggs", 5000));

            RecyclerView list = app.activity().findViewById(R.id.notes_list);
            // getChildAt picks the second attached row view, not an adapter position. A long click
            // on it brings up a confirmation dialog.
            list.getChildAt(1).performLongClick();
            app.idle(300);
            // The dialog's yes button deletes the note.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_clear_all_yes).performClick();
            app.idle(300);
            // One of the two notes remains.
            assertEquals(1, list.getAdapter().getItemCount());

            app.restart();
            Screens.open(app, "My Notes");
            assertTrue(app.waitForText("Milk and eggs", 10000));
            assertFalse(app.visibleTexts().contains("Call the clerk"));
            // The list is looked up again from the current activity rather than reusing the
            // reference taken before the restart.
            assertEquals(1, ((RecyclerView) app.activity().findViewById(R.id.notes_list)).getAdapter().getItemCount());
        }
    }

    /** Adds a note through the editor. */
    private static void write(AppDriver app, String title, String body) {
        // "New Note" opens an empty editor. The note is stored only when "Save" is tapped after
        // both fields are filled.
        app.tap("New Note");
        field(app, R.id.notes_edit_title, null).setText(title);
        field(app, R.id.notes_edit_body, null).setText(body);
        app.tap("Save");
    }

    /** The shown text field with the id (and the hint, when given). */
    private static EditText field(AppDriver app, int id, String hint) {
        for (EditText field : app.views(EditText.class)) {
            // String.valueOf turns a null hint into "null", so comparing never throws.
            if (field.getId() == id && (hint == null || hint.equals(String.valueOf(field.getHint())))) {
                return field;
            }
        }
        // Fails the test and names the id and hint that were sought.
        throw new AssertionError("no text field " + id + " " + hint);
    }

    private static Dialog shown(AppDriver app) {
        // Waits for the dialog to appear before taking the latest one shown.
        app.idle(300);
        return ShadowDialog.getLatestDialog();
    }
}
