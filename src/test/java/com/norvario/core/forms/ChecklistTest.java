/*
 * The supply checklist and the home checklist are driven by tapping their rows and menu items and
 * are then checked three ways: in the shared text or CSV file, in the values the activity's
 * transactionCoordinator loads, and in what shows after reopening. The box helper takes the first
 * CheckBox inside the row that Screen.row finds for a title, so each title must lead to a row
 * holding its own box. The last test leaves and reopens the home checklist between steps, so what
 * it sees afterwards is what was kept, not what was still on screen.
 */
package com.norvario.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.models.ChecklistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The checklist (type 40) and the new checklist (type 58) with its custom entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ChecklistTest {

    @Test
    public void supplyChecklistTicksAndSharesItsItems() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Supply Checklist");
            // Water purification tablets starts out checked before any tap, which the share below
            // then has to reflect.
            assertTrue(app.waitForText("Canned food", 10000));
            assertTrue(box(app, "Water purification tablets").isChecked());
            app.click(box(app, "Canned food"));
            Screen.menu(app, R.id.menu_share);
            // The shared text marks each item with a check sign in brackets when ticked and empty
            // brackets when not, so Canned food is marked after the tap while Can opener stays
            // empty.
            String text = AppDriver.started().getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains("Canned food [\u2714]"));
            assertTrue(text, text.contains("Can opener [ ]"));
        }
    }

    @Test
    public void homeChecklistTicksAndSharesACsvFile() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Home Checklist");
            assertTrue(app.waitForText("Flashlight", 10000));
            app.click(AppDriver.find(Screen.root(app), "Flashlight"));
            assertTrue(box(app, "Flashlight").isChecked());
            // The home checklist shares a CSV file instead of text, through a content URI whose
            // authority must be com.norvario.core.provider. After the tap, Flashlight's row ends
            // in Yes, while the untouched Batteries row reads No,No.
            Screen.menu(app, R.id.checklist_menu_share);
            Intent share = AppDriver.started();
            assertEquals("text/csv", share.getType());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.norvario.core.provider", uri.getAuthority());
            File csv = new File(app.activity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Exported_Checklist.csv");
            List<String> lines = Files.readAllLines(csv.toPath());
            assertTrue(lines.toString(), lines.contains("Tools,Yes,No"));
            assertTrue(lines.toString(), lines.contains("Flashlight,No,Yes"));
            assertTrue(lines.toString(), lines.contains("Batteries,No,No"));
        }
    }

    @Test
    public void checksAndCustomEntriesAreKeptUntilClearedOrDeleted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Supply Checklist");
            assertTrue(app.waitForText("Canned food", 10000));
            app.click(box(app, "Canned food"));
            app.back();
            // The supply list's ticks are kept under "checklist"/"checkitems" once the screen is
            // left. This test checks that Canned food is stored as checked.
            @SuppressWarnings("unchecked")
            List<ChecklistItem> kept = (List<ChecklistItem>) app.activity().transactionCoordinator.load("checklist", "checkitems");
            assertTrue(kept.stream().anyMatch(i -> i.getTitle().equals("Canned food") && i.isChecked()));

            app.tap("Home Checklist");
            assertTrue(app.waitForText("Flashlight", 10000));
            app.click(AppDriver.find(Screen.root(app), "Flashlight"));
            // Each custom entry is typed into the same field and added with its own tap of Add.
            // Both then appear under a Custom heading.
            app.tap("Add Custom Items");
            ((EditText) app.activity().findViewById(R.id.custom_item_edit_text)).setText("Dog food");
            app.tap("Add");
            ((EditText) app.activity().findViewById(R.id.custom_item_edit_text)).setText("Spare keys");
            app.tap("Add");
            assertTrue(app.visibleTexts().containsAll(List.of("Custom", "Dog food", "Spare keys")));
            // Deleting in edit mode must remove only Spare keys, and the back steps show Dog food
            // still there before the checklist is left altogether.
            Screen.menu(app, R.id.checklist_menu_edit);
            app.click(Screen.row(app, "Spare keys").findViewById(R.id.delete_item_button));
            assertFalse(app.visibleTexts().contains("Spare keys"));
            app.back();
            assertTrue(app.waitForText("Dog food", 5000));
            app.back();

            // Reopening the home checklist shows what was kept: the deleted entry stays gone, and
            // the earlier Flashlight tick is still set.
            app.tap("Home Checklist");
            assertTrue(app.waitForText("Dog food", 10000));
            assertFalse(app.visibleTexts().contains("Spare keys"));
            assertTrue(box(app, "Flashlight").isChecked());
            app.click(AppDriver.find(Screen.root(app), "Dog food"));
            // Clear in the delete_checks dialog unticks every item, custom ones included.
            // Flashlight's value stored under "Checklist" then loads as false; note that this key
            // is capitalised, unlike the supply list's "checklist".
            Screen.menu(app, R.id.delete_checks);
            Screen.clickInDialog(app, "Clear");
            assertFalse(box(app, "Flashlight").isChecked());
            assertFalse(box(app, "Dog food").isChecked());
            assertEquals(false, app.activity().transactionCoordinator.load("Checklist", "Flashlight"));
        }
    }

    /**
     * get(0) takes the first box in the row, and an empty list here throws
     * IndexOutOfBoundsException.
     */
    private static CheckBox box(AppDriver app, String title) {
        return AppDriver.views(Screen.row(app, title), CheckBox.class).get(0);
    }
}
