/*
 * Launches the app under Robolectric at a fixed screen size with a location set on AppDriver,
 * opens Where Am I, and checks that the fix appears both as a coordinate string and as the single
 * "You are here" marker.
 */
package com.norvario.core.maps;

import static com.norvario.core.maps.MapScreens.markers;
import static com.norvario.core.maps.MapScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvario.core.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Where am I (type 7): the device's fix on the map and as text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WhereAmITest {

    @Test
    public void showsTheDeviceLocation() throws Exception {
        // The fix is set before the driver is built and launched, so the screen has it when it
        // opens; the text pads each coordinate to five decimals, so 40.0123 shows as 40.01230.
        AppDriver.setLocation(40.0123, -75.0456);
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Where Am I");
            assertTrue(app.waitForText("40.01230, -75.04560", 5000));
            assertEquals(Collections.singletonList("You are here"), titles(markers(app)));
            assertEquals(40.0123, markers(app).get(0).getPosition().latitude, 1e-9);
        }
    }
}
