/*
 * Robolectric tests of push: the alert history with active and inactive sections, the channel
 * registration screen and its info dialogs, PIN-protected channels, the ticker tape of active
 * pushes, and opening the app from a push intent. The helpers read the device's push token from
 * the activity preferences. They use it as a key into the PushApi stub, so what the server keeps
 * is checked along with the screen. channelSwitch finds a channel's switch through the title shown
 * beside it. Each test runs its own AppDriver and closes it at the end.
 */
package com.norvario.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.core.features.push_3.TickerTape;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.MessageModel;
import com.norvario.core.models.PushChannelData;
import com.norvario.stubs.PushApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Push: the history, the channel registration screen and dialog, the ticker tape, a push opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PushTest {

    private static String token(AppDriver app) {
        // Returns null while no token is stored.
        return app.activity().getPreferences().getString("push3_token", null);
    }

    /** The channels the server keeps for this device: channelID → pin. */
    private static Map<String, String> registered(AppDriver app) {
        // The stub keys registrations by app id and device token joined with a slash, so a new
        // token gives a separate entry.
        return PushApi.registrations.get("demoapp/" + token(app));
    }

    private static SwitchCompat channelSwitch(AppDriver app, String title) {
        View root = app.activity().getWindow().getDecorView();
        // Checks every SwitchCompat in the window; the title is read from the switch's parent, so
        // each switch must share a parent with a push_channel_title view.
        for (SwitchCompat s : Ui.all(root, SwitchCompat.class, v -> true)) {
            TextView t = ((View) s.getParent()).findViewById(R.id.push_channel_title);
            if (title.contentEquals(t.getText())) {
                return s;
            }
        }
        // The message lists every text in the window, which shows which channels did render.
        throw new AssertionError("no channel " + title + " in " + AppDriver.texts(root));
    }

    @Test
    public void historyShowsActiveAndInactivePushesOpensOneAndTheRegistrationWizard() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Alerts");
            // "Storm warning lifted" is in the Inactive section, after the Active one.
            assertTrue(app.waitForText("Storm warning lifted", 10000));
            List<String> texts = app.visibleTexts();
            // Checks order: the Active header before "Boil water notice", "Main Street closed"
            // before the Inactive header, and Inactive before "Storm warning lifted".
            assertTrue(texts.toString(), texts.indexOf("Active") < texts.indexOf("Boil water notice")
                    && texts.indexOf("Main Street closed") < texts.indexOf("Inactive")
                    && texts.indexOf("Inactive") < texts.indexOf("Storm warning lifted"));
            // The row subtitle joins the channel name and the send time as MM/dd/yyyy hh:mm a with
            // " | ".
            assertTrue(texts.contains("Via Road Closures | 05/31/2024 10:00 AM"));
            RecyclerView history = app.activity().findViewById(R.id.history);
            // The adapter data holds exactly two sticky header rows, one for each section.
            assertEquals(2, ((StickyHeaderHandler) history.getAdapter()).getAdapterData().stream().filter(row -> row instanceof StickyHeader).count());

            app.tap("Main Street closed");
            // The detail title puts the push's status in front of its message, as in "Active -
            // Main Street closed".
            assertTrue(app.waitForText("Active - Main Street closed", 10000));
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().stream().anyMatch(t -> t.endsWith("Channel: Road Closures")));
            app.back();

            Toolbar toolbar = Ui.first(app.activity().getWindow().getDecorView(), Toolbar.class);
            // Opens the registration wizard through the toolbar menu item menu_wizard.
            toolbar.getMenu().performIdentifierAction(R.id.menu_wizard, 0);
            // The dialog counts as ready once it lists Deputies Only; its full text is checked
            // next.
            assertTrue(app.waitFor(() -> Ui.dialog() != null && AppDriver.texts(Ui.dialog()).contains("Deputies Only"), 10000));
            List<String> dialog = AppDriver.texts(Ui.dialog());
            assertTrue(dialog.toString(), dialog.containsAll(List.of("Public Channels", "County Alerts", "Protected Channels",
                    "Content Updates", "News Updates", "Mass Notifications", "Emergency Broadcasts")));

            // The public button leads to the public-channels info page, fetched once as JSON from
            // the CDN.
            app.click(Ui.dialog().findViewById(R.id.button_public));
            assertTrue(app.waitFor(() -> {
                WebView web = app.activity().findViewById(R.id.page_webview);
                // getLastLoadDataWithBaseURL stays null until the page loads, so it is checked
                // before its data is read.
                return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                        && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Anyone can register for public channels.");
            }, 10000));
            assertEquals(1, app.requests("cdn.mobileapps.example", "/ocvapps/demoapp/public/page_pushPublicChannels.json*").size());
        }
    }

    @Test
    public void fullPagePushShowsTheChannelSectionsAndTheirInfoPages() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Notification Channels");
            assertTrue(app.waitForText("Emergency Broadcasts", 10000));
            List<String> texts = app.visibleTexts();
            // Each section header comes before its channels: Public before County Alerts,
            // Protected before Deputies Only, Mass Notifications before Emergency Broadcasts.
            assertTrue(texts.indexOf("Public Channels") < texts.indexOf("County Alerts")
                    && texts.indexOf("Protected Channels") < texts.indexOf("Deputies Only")
                    && texts.indexOf("Mass Notifications") < texts.indexOf("Emergency Broadcasts"));
            // Protected channels carry a "PIN protected" label.
            assertTrue(texts.contains("PIN protected"));

            // The protected section's info button opens a dialog that explains the PIN.
            app.activity().findViewById(R.id.button_protect).performClick();
            assertTrue(app.waitFor(() -> Ui.dialog() != null && AppDriver.texts(Ui.dialog()).contains("Protected Channels"), 10000));
            assertTrue(AppDriver.texts(Ui.dialog()).contains("Protected channels need the PIN your agency gave you."));
        }
    }

    @Test
    public void channelRegistrationIsKeptAndAProtectedChannelWantsItsPin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("Notification Channels");
            assertTrue(app.waitForText("Road Closures", 10000));
            // Road Closures starts unregistered.
            assertFalse(channelSwitch(app, "Road Closures").isChecked());

            app.tap("Road Closures");
            // A tap on the channel registers it, and the stub then holds channel id roadClosures
            // for this device.
            assertTrue(app.waitFor(() -> registered(app).containsKey("roadClosures"), 10000));
            assertTrue(channelSwitch(app, "Road Closures").isChecked());
            // The registration is also cached under Push/RegisteredChannel; contains compares by
            // PushChannelData equality, here with null as the third value.
            List<?> cached = (List<?>) Ui.cached(app, "Push", "RegisteredChannel");
            assertTrue(cached.contains(new PushChannelData("roadClosures", true, null)));

            // Two tries on the protected channel: 0000 is refused and 4321 accepted; each try
            // reopens the PIN dialog, enters the PIN and presses Register.
            for (String pin : new String[]{"0000", "4321"}) {
                app.tap("Deputies Only");
                assertTrue(app.waitFor(() -> Ui.dialog() != null && Ui.first(Ui.dialog(), EditText.class) != null, 5000));
                Ui.first(Ui.dialog(), EditText.class).setText(pin);
                app.click(Ui.dialog(), "Register");
                // The result is not asserted; it only waits for the switch to be enabled again
                // before the next try.
                app.waitFor(() -> channelSwitch(app, "Deputies Only").isEnabled(), 10000);
            }
            // After both tries the refusal toast from 0000 is still the latest one.
            assertEquals("Unable to register for Deputies Only.", ShadowToast.getTextOfLatestToast());
            // The server keeps the accepted PIN under channel id deputies.
            assertTrue(app.waitFor(() -> "4321".equals(registered(app).get("deputies")), 10000));
            assertTrue(channelSwitch(app, "Deputies Only").isChecked());

            // A second tap on Road Closures removes its registration.
            app.tap("Road Closures");
            assertTrue(app.waitFor(() -> !registered(app).containsKey("roadClosures"), 10000));
            // Leaving and reopening the screen rebuilds it, so the switch states must come from
            // the kept registrations.
            app.back();
            app.tap("Notification Channels");
            assertTrue(app.waitForText("Deputies Only", 10000));
            assertTrue(channelSwitch(app, "Deputies Only").isChecked());
            assertFalse(channelSwitch(app, "Road Closures").isChecked());
        }
    }

    @Test
    public void tickerTapeShowsTheActivePushesAndOpensTheHistory() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.restart(); // each start, and each push received, shows each active push once
            TickerTape ticker = app.views(TickerTape.class).get(0);
            // Fires 20 push-received callbacks; the count stays 2 and each active push appears
            // once in the message, so repeated pushes do not pile up in the tape.
            for (int i = 0; i < 20; i++) {
                ticker.onPushReceived.execute();
            }
            // Gives the queued work from those callbacks time to run before checking.
            app.idle(500);
            assertTrue(app.waitFor(() -> "2".contentEquals(((TextView) app.activity().findViewById(R.id.active_push_count)).getText()), 10000));
            TextView message = app.activity().findViewById(R.id.ticker_message);
            // The tape joins each active push as title, date and a relative "~… ago" time, each
            // followed by " -- "; [^-]* accepts any relative time without a dash.
            assertTrue(message.getText().toString(), message.getText().toString().matches(
                    "Boil water notice June 1, 2024 ~[^-]* ago -- Main Street closed May 31, 2024 ~[^-]* ago -- "));
            // Tapping the tape opens the push history.
            app.click(message);
            assertTrue(app.waitForText("Storm warning lifted", 10000));
        }
    }

    @Test
    public void aPushOpensItsFeatureOrItsEntryOfTheHistory() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ManifestActivity activity = app.launch();
            // newIntent hands a pushID to the running activity; P1002 is "Main Street closed",
            // whose history detail opens with its Next > button.
            app.controller.newIntent(new Intent(activity, ManifestActivity.class).putExtra("pushID", "P1002"));
            assertTrue(app.waitForText("Next >", 10000));
            assertEquals("Main Street closed", ((TextView) app.activity().findViewById(R.id.page_title)).getText().toString());

            // p0990 names a push that is no longer active, so only a toast appears.
            app.controller.newIntent(new Intent(activity, ManifestActivity.class).putExtra("pushID", "p0990"));
            assertTrue(app.waitFor(() -> "This notification is no longer active.".equals(ShadowToast.getTextOfLatestToast()), 10000));

            // A featureObject opens its feature directly: here, the About page JSON at the given
            // url, with type "2".
            MessageModel.OpenItem feature = new MessageModel.OpenItem();
            feature.title = "About";
            feature.type = "2";
            feature.url = "https://cdn.vendor.example/apps/demoapp/public/page_about.json";
            app.controller.newIntent(new Intent(activity, ManifestActivity.class).putExtra("featureObject", feature)); // no pushID with it
            assertTrue(app.waitForText("About Demo County", 10000));
            // The page JSON must have been fetched from that host at least once.
            assertFalse(app.requests("cdn.vendor.example", "/apps/demoapp/public/page_about.json*").isEmpty());
        }
    }
}
