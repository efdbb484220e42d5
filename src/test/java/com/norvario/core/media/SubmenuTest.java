/*
 * Checks the full-submenu features and the manifest-keyed menu. The first test opens Resources,
 * whose submenu holds four nested submenus in different menu layouts and a slider fed by its own
 * JSON, checks that each nested menu lists its items, and then runs a feature from inside one of
 * them. The second opens a menu built from a separate manifest the app requests by key, runs a PDF
 * feature from it, and then opens a digest that serves as a menu.
 */
package com.norvario.core.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.components.Slider;
import com.norvario.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Full submenus (types 15, 25, 34, 46, 48) in each menu type, and the nested manifest menu (type 53)
 * with a feature list or a digest as its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmenuTest {

    @Test
    public void submenusShowTheirItemsInEachMenuTypeWithTheSliderAndRunThem() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Resources");
            assertTrue(app.waitForText("Resource Pages", 10000));
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().containsAll(Arrays.asList("Resource Cards", "Resource Tiles", "Resource Buttons", "Visitor Guide")));
            // Exactly one Slider is shown; its feed request is waited for on its own, apart from
            // the menu text.
            assertEquals(1, app.views(Slider.class).size());
            assertTrue(app.waitFor(() -> app.lastRequest("cdn.vendor.example", "/apps/demoapp/public/slider_home.json") != null, 10000));

            // Each row is the menu to tap, an item to wait for, and another item that must then be
            // visible; waiting on the first item lets the menu load before the second is checked.
            String[][] menus = {
                    {"Resource Cards", "Photo Gallery", "Online Services"},
                    {"Resource Tiles", "Photo Gallery", "County Videos"},
                    {"Resource Buttons", "Social Media", "County Digest"},
                    {"Resource Pages", "Visitor Guide", "Online Services"}};
            for (String[] menu : menus) {
                app.tap(menu[0]);
                assertTrue(menu[0] + app.visibleTexts(), app.waitForText(menu[1], 10000));
                assertTrue(menu[0] + app.visibleTexts(), app.visibleTexts().contains(menu[2]));
                // Going back returns to Resources, where the next row's entry is tapped.
                app.back();
            }
            app.tap("Resource Cards");
            // The pause lets the card menu settle before its item is tapped.
            app.idle(500);
            app.tap("Photo Gallery");
            assertTrue(app.waitForText("Harbor at dawn", 10000));
        }
    }

    @Test
    public void manifestMenuBuildsTheMenuOfTheKeyedManifestAndRunsItsFeatures() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("County Services");
            assertTrue(app.waitForText("Property Tax Guide", 10000));
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().containsAll(Arrays.asList("Services by department", "Building Permits")));
            // The loop keeps the last POST to the manifest path that carries a manifestKey form
            // field, so if the manifest was fetched more than once the newest request is checked.
            StandInServer.Request post = null;
            for (StandInServer.Request r : app.server.requests) {
                if (r.path.equals("/dev/manifest") && r.form().containsKey("manifestKey")) {
                    post = r;
                }
            }
            assertNotNull(post);
            assertEquals("county-services", post.form().get("manifestKey"));
            assertEquals("demoapp", post.form().get("appID"));

            app.idle(500);
            app.tap("Property Tax Guide");
            // Property Tax Guide is a PDF, and "1 / 2" is its page label; two backs then leave the
            // PDF and the manifest menu.
            assertTrue(app.waitForText("1 / 2", 10000));
            app.back();
            app.back();

            app.tap("Digest Home");
            assertTrue(app.waitForText("Road work on Main Street", 10000));
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().contains("Latest from the county"));
            app.tap("Road work on Main Street");
            // A post opened from the digest menu gets the same detail screen as the digest
            // feature, with "Show All Posts" as its first option.
            assertEquals("Show All Posts", Screens.text(app, R.id.digest_option_1));
        }
    }
}
