/*
 * Each test opens the Blood Pressure screen and logs readings through the log helper, which types
 * systolic and diastolic values into their fields and taps Log. Results are checked in the visible
 * texts, in the list kept under "BloodPressureCalc"/"LogItems" and read through the logged helper,
 * and in the CSV file written on share. The qualifiers give a 360 by 1200 dp window.
 */
package com.norvario.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.models.BloodLogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The blood pressure checker (type 59): readings classified, logged in the cache, deleted, shared as CSV. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BloodPressureTest {

    @Test
    public void readingIsLoggedThenSharedAsCsvAndDeleted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Blood Pressure");
            log(app, "118", "76");
            // A logged reading shows as systolic/diastolic followed by mmHg, and 118 over 76 is
            // staged Normal.
            assertTrue(app.waitForText("118/76 mmHg", 5000));
            assertTrue(app.visibleTexts().contains("Normal"));

            Screen.menu(app, R.id.blood_menu_share);
            Intent share = AppDriver.started();
            assertEquals("text/csv", share.getType());
            // The export has a fixed name in the app's external documents folder. Its first line
            // is the header, and a reading's row starts with the reading and ends with its stage
            // and a trailing comma, with date and time in between.
            File csv = new File(app.activity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Exported_Blood_Pressure_Logs.csv");
            List<String> lines = Files.readAllLines(csv.toPath());
            assertEquals("Mercury Measure, Date, Time, Stage", lines.get(0));
            assertTrue(lines.get(1), lines.get(1).startsWith("118/76 mmHg,") && lines.get(1).endsWith(",Normal,"));

            // Edit mode is what exposes each row's delete button. The delete must clear both the
            // row on screen and the stored list.
            Screen.menu(app, R.id.log_edit);
            app.click(Screen.row(app, "118/76 mmHg").findViewById(R.id.delete_log_button));
            assertFalse(app.visibleTexts().contains("118/76 mmHg"));
            assertTrue(logged(app).isEmpty());
        }
    }

    @Test
    public void readingsAreClassifiedByTheirStage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Blood Pressure");
            // Each row pairs an input with its expected stage. For example, 125/70 is Elevated,
            // but 125/85 is High once the diastolic reaches 85, and 135/60 is High on the systolic
            // alone. Both 85/70 and 110/55 are Hypotension. 180/120 is only High, while 150/125 is
            // staged with a line break as High then Crisis.
            String[][] readings = {
                {"120", "70", "Normal"}, {"125", "70", "Elevated"}, {"125", "85", "High"}, {"135", "60", "High"},
                {"85", "70", "Hypotension"}, {"110", "55", "Hypotension"}, {"180", "120", "High"}, {"150", "125", "High\nCrisis"},
            };
            for (String[] reading : readings) {
                log(app, reading[0], reading[1]);
            }
            List<String> rates = new ArrayList<>();
            // The assertion holds only if the stored list is newest first. Inserting each item at
            // index 0 turns it back into entry order to match expected.
            for (BloodLogItem item : logged(app)) {
                rates.add(0, item.getBloodPressure() + " " + item.getBloodRate());
            }
            List<String> expected = new ArrayList<>();
            for (String[] reading : readings) {
                expected.add(reading[0] + "/" + reading[1] + " mmHg " + reading[2]);
            }
            assertEquals(expected, rates);
            // The latest toast follows the last reading, 150/125, the only one staged as a crisis.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("hypertensive crisis"));
        }
    }

    /**
     * The fields are set directly, without key events, and then Log is tapped, so the values must
     * already be in place when the tap reads them.
     */
    private static void log(AppDriver app, String systolic, String diastolic) {
        ((EditText) app.activity().findViewById(R.id.systolic_edit_text)).setText(systolic);
        ((EditText) app.activity().findViewById(R.id.diastolic_edit_text)).setText(diastolic);
        app.tap("Log");
    }

    /**
     * load gives back an untyped value, so the cast is unchecked. A wrong element type would only
     * fail once an item is read as BloodLogItem.
     */
    @SuppressWarnings("unchecked")
    private static List<BloodLogItem> logged(AppDriver app) {
        return (List<BloodLogItem>) app.activity().transactionCoordinator.load("BloodPressureCalc", "LogItems");
    }
}
