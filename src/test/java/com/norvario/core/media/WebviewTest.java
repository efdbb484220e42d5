/*
 * Checks the two ways the web view feature opens a link: inside the app in a WebView titled with
 * the feature name, or, for the external subtype, as an ACTION_VIEW intent with no WebView on
 * screen.
 */
package com.norvario.core.media;

import static com.norvario.core.AppDriver.started;
import static com.norvario.core.media.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web view (type 6): the link in the app under its title, or outside with the external subtype. */
@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

    /**
     * Both features point at this page, so one value checks both the WebView's loaded URL and the
     * intent's data.
     */
    private static final String LINK = "https://cdn.vendor.example/apps/demoapp/public/web/welcome.html";

    @Test
    public void webviewShowsTheLinkInTheAppOrOpensItOutside() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Online Services");
            WebView web = app.activity().findViewById(R.id.webview_view);
            assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
            assertEquals("Online Services", text(app, R.id.toolbar_title));
            // The in-app path starts no intent.
            assertNull(started());
            app.back();

            app.tap("Services Website");
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(LINK, intent.getDataString());
            // The external path builds no in-app screen, so looking up the WebView id finds
            // nothing.
            assertNull(app.activity().findViewById(R.id.webview_view));
        }
    }
}
