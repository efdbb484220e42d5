/*
 * Adds an asset through the add dialog, edits it by tapping its row, and checks both the list text
 * and the Room table. The dialog is read from OCVDialog.currentDialog before each use, once after
 * Add Item and again after the row tap, since each opens its own dialog.
 */
package com.norvario.core.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.asset_tracker.AssetTrackerAppDatabase;
import com.norvario.core.models.AssetTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Asset tracker (type 31): items added and edited through the asset dialog, kept in Room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AssetTrackerTest {

    @Test
    public void addsAndEditsAnItemKeptInTheDatabase() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("My Assets");
            assertTrue(app.waitForText("You have not added any items yet.", 5000));
            app.tap("Add Item");
            Dialog dialog = OCVDialog.currentDialog;
            ((TextView) dialog.findViewById(R.id.et_item)).setText("Laptop");
            ((TextView) dialog.findViewById(R.id.et_room)).setText("Office");
            ((TextView) dialog.findViewById(R.id.et_purchase_amount)).setText("1299.5");
            dialog.findViewById(R.id.dialog_save).performClick();
            // The amount typed as 1299.5 is listed with two decimals after the room name, as
            // $1299.50.
            assertTrue(app.waitForText("Office · $1299.50", 5000));

            app.tap("Laptop");
            dialog = OCVDialog.currentDialog;
            ((TextView) dialog.findViewById(R.id.et_room)).setText("Study");
            dialog.findViewById(R.id.dialog_save).performClick();
            assertTrue(app.waitForText("Study · $1299.50", 5000));

            List<AssetTracker> rows = new ArrayList<>();
            // The DAO is read on a thread of its own, as Room refuses queries on the main thread
            // by default; join waits for the rows before the asserts.
            Thread read = new Thread(() -> rows.addAll(AssetTrackerAppDatabase.getInstance(app.activity()).assetTrackerDAO().getAll()));
            read.start();
            read.join();
            // A single row after the edit shows that saving updated the item rather than adding a
            // second one.
            assertEquals(1, rows.size());
            assertEquals("Study", rows.get(0).getRoomName());
        }
    }
}
