/*
 * The emergency plan screen is driven through its section add buttons and the dialogs each opens,
 * then checked through the plan text that Share My Plan sends. Each add button is found from a
 * view inside its own section, so the lookup stays within that section. The second test swaps both
 * feeds for text that is not JSON before launch and expects each screen to stop loading.
 */
package com.norvario.core.forms;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Emergency info (type 52): My Info contacts through the setup dialogs, the checklist, share all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class EmergencyInfoTest {

    @Test
    public void familyContactAndCheckedItemsAreSharedAsThePlan() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Emergency Plan");
            assertTrue(app.waitForText("Make a plan", 10000));
            // The parent of the empty-contacts message is the contacts section. Searching from it
            // finds that section's add button rather than another button with the same id.
            View contacts = (View) AppDriver.find(Screen.root(app), "No contacts yet. Tap + to add one.").getParent();
            app.click(contacts.findViewById(R.id.emergency_info_fab));
            // Create in the first dialog leads to the entry dialog, and its fields are filled
            // through that dialog's own decor view.
            Screen.clickInDialog(app, "Create");
            View entry = Screen.dialogOf(app, "Family Contact Entry").getWindow().getDecorView();
            ((EditText) entry.findViewById(R.id.family_name_input)).setText("Maria Diaz");
            ((EditText) entry.findViewById(R.id.family_phone_input)).setText("555-0101");
            Screen.clickInDialog(app, "Save");
            assertTrue(app.waitForText("Maria Diaz", 5000));
            assertTrue(app.visibleTexts().contains("Phone: 555-0101"));

            app.click(AppDriver.views(Screen.row(app, "Make a plan"), CheckBox.class).get(0));
            // a custom item added afterwards keeps the checkmark already set
            app.click(((View) Screen.row(app, "Make a plan").getParent().getParent()).findViewById(R.id.emergency_info_fab));
            Screen.clickInDialog(app, "Create");
            View item = Screen.dialogOf(app, "Create Checklist Item").getWindow().getDecorView();
            ((EditText) item.findViewById(R.id.add_custom_title)).setText("Pet food");
            Screen.clickInDialog(app, "Save");
            assertTrue(app.waitForText("Pet food", 5000));
            // The plan marks a checked item with a check sign and an unchecked one with X. The
            // contact block shows Relation as Spouse, although only name and phone were typed.
            app.tap("Share My Plan");
            String plan = AppDriver.started().getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(plan, plan.contains("\u2713 Make a plan: Agree where to meet."));
            assertTrue(plan, plan.contains("X Stay informed: Listen to local radio."));
            assertTrue(plan, plan.contains("Family Contacts: \nName: Maria Diaz\nRelation: Spouse\nPhone: 555-0101\n"));
        }
    }

    @Test
    public void aPlanOrChecklistFeedThatFailsStopsTheLoading() throws Exception {
        // dataWith replaces the plan and home checklist feeds on the public path with text that is
        // not JSON. Each of the two screens is then expected to stop its loading.
        try (AppDriver app = new AppDriver(AppDriver.dataWith(AppDriver.PUBLIC + "emergency_plan.json", "not json",
                AppDriver.PUBLIC + "checklist_home.json", "not json"))) {
            app.launch();
            app.expectEachStopsLoading("Emergency Plan", "Home Checklist");
        }
    }
}
