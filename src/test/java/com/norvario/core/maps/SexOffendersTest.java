/*
 * Checks offender watch with the device at a fixed spot: the clustered map, the detail screen with
 * its distance from that spot, stepping to the next offender, and the tip form opened for the
 * offender shown.
 */
package com.norvario.core.maps;

import static com.norvario.core.maps.MapScreens.markers;
import static com.norvario.core.maps.MapScreens.titles;
import static org.junit.Assert.assertTrue;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Offender watch (type 14) on stubs/data's offenders.json: 4 offenders, 2 of them next door to each other. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SexOffendersTest {

    @Test
    public void mapListDetailAndTipForm() throws Exception {
        // Set before the driver is created; the distance line on the detail screen is measured
        // from this position.
        AppDriver.setLocation(40.0, -75.0);
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Offender Watch");
            // two offenders at the same spot already make a cluster; the other two stand alone
            assertTrue(app.waitFor(() -> markers(app).size() == 3, 10000));
            assertTrue(titles(markers(app)).containsAll(Arrays.asList("SMITH, ADAM", "BROWN, CARL")));
            app.tap("Doe, John");
            // The detail heading shows the name in capitals, although the list row was tapped by
            // its mixed-case text.
            assertTrue(app.waitForText("DOE, JOHN", 5000));
            assertTrue(app.visibleTexts().containsAll(Arrays.asList("Tier I Sex Offender", "12 Elm St, Alton",
                    "Your distance from this location: 2.96 miles")));
            // The next control moves the detail to the following offender without going back to
            // the list.
            app.activity().findViewById(R.id.next_container).performClick();
            assertTrue(app.visibleTexts().toString(), app.waitForText("ROE, RICHARD", 2000));
            app.tap("Submit a Tip");
            assertTrue(app.visibleTexts().toString(), app.waitForText("Tell us what you saw. Tips can be anonymous.", 5000));
            // The tip form carries the name of the offender it was opened from.
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("ROE, RICHARD"));
        }
    }
}
