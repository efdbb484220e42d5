/*
 * Robolectric tests of the login screens that demo apps show before their content. Each test
 * selects a demo app on the server, waits for the login fields, and tries a wrong credential and
 * checks the rejection. It then tries a right one and checks the content that follows. The start,
 * signIn and assertRejected helpers share this sequence. Two tests clear the server's request log
 * and restart the app, to see that the kept credential is sent or checked again without typing.
 */
package com.norvario.core.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvario.core.AppDriver;
import com.norvario.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The login flows of ManifestActivity.buildParse, each with a wrong and a right credential (demo apps in stubs/data). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR scanner stand-in reads the image's pixels
@Config(qualifiers = "w360dp-h1600dp")
public class LoginTest {

    /**
     * The text of the toast a rejected credential shows, compared exactly.
     */
    private static final String REJECTED = "Sign in unsuccessful, please check your credentials.";

    /** Opens the app, which shows its login screen. */
    private static void start(AppDriver app, String appID) {
        app.server.app = appID;
        app.launch();
        // The login screen is recognized by exactly two EditText fields being on screen.
        assertTrue(app.waitFor(() -> app.views(EditText.class).size() == 2, 10000));
    }

    private static void signIn(AppDriver app, String user, String password) {
        // The first field takes the user name and the second the password, in view order.
        List<EditText> fields = app.views(EditText.class);
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        // Clearing toasts before the click makes the latest toast come from this attempt only, not
        // from an earlier rejection.
        ShadowToast.reset();
        app.activity().findViewById(R.id.button_login_card).performClick();
    }

    private static void assertRejected(AppDriver app) {
        assertTrue(app.waitFor(() -> REJECTED.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A rejection must also leave the user logged out, with the login screen still shown.
        assertFalse(app.activity().isUserLoggedIn());
        assertTrue(app.visibleTexts().contains("Log In"));
    }

    @Test
    public void cognitoChecksTheUserListAndSignsOut() throws Exception {
        try (AppDriver app = new AppDriver()) {
            start(app, "cognitodemo");
            signIn(app, "demo", "demo-pass-2");
            assertRejected(app);
            signIn(app, "demo", "demo-pass-1");
            app.expect("Signed in with the user pool");
            assertTrue(app.activity().isUserLoggedIn());

            app.tap("Settings");
            app.tap("Sign Out");
            // Signing out brings back the login screen with its two fields.
            assertTrue(app.waitFor(() -> app.views(EditText.class).size() == 2, 10000));
            assertFalse(app.activity().isUserLoggedIn());
        }
    }

    @Test
    public void manifestKeyIsCheckedByTheServerKeptAndVerifiedAtTheNextStart() throws Exception {
        try (AppDriver app = new AppDriver()) {
            start(app, "keydemo");
            signIn(app, "demo", "demo-pass-2");
            assertRejected(app);
            signIn(app, "demo", "demo-pass-1");
            app.expect("Welcome, member");

            // Clearing the log before the restart means the check below sees only requests made by
            // the new start.
            app.server.requests.clear();
            app.restart();
            app.expect("Welcome, member");
            // The kept manifest key is the user name, an underscore, then the password, sent as
            // the manifestKey form field.
            assertTrue(app.server.requests.stream().anyMatch(r -> "demo_demo-pass-1".equals(r.form().get("manifestKey"))));
        }
    }

    @Test
    public void qrButtonScansTheManifestKey() throws Exception {
        // The camera permission is granted before the driver starts, so the app's permission check
        // passes when the QR button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (AppDriver app = new AppDriver()) {
            start(app, "qrdemo");
            scan(app, "visitor_badge-1999");
            assertRejected(app);
            scan(app, "visitor_badge-2025");
            app.expect("Welcome, visitor");
            assertTrue(app.activity().isUserLoggedIn());
        } finally {
            // The property is cleared in finally, so later tests never see a scanner image, even
            // when this test fails.
            System.clearProperty("scanner.image");
        }
    }

    /** Points the scanner at a QR image of text and taps the QR button. */
    private static void scan(AppDriver app, String text) throws Exception {
        // Encodes the text as a 240 by 240 QR matrix, in which each set module becomes a black
        // pixel and every other pixel becomes white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The file is named after the encoded text under target; mkdirs creates that folder if it
        // is absent.
        File png = new File("target/qr-" + text + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("scanner.image", png.getAbsolutePath());
        ShadowToast.reset();
        app.activity().findViewById(R.id.qr_button).performClick();
    }

    @Test
    public void appPinIsCheckedKeptAndCheckedAgainAtTheNextStart() throws Exception {
        try (AppDriver app = new AppDriver()) {
            start(app, "pindemo");
            signIn(app, "Jane", "0000");
            assertRejected(app);
            signIn(app, "Jane", "1234");
            app.expect("Opened with the app PIN");

            app.server.requests.clear();
            app.restart();
            app.expect("Opened with the app PIN");
            // After the restart the kept PIN is checked again on the PIN service, at a path made
            // of the PIN and demoPin.
            assertTrue(app.server.requests.stream().anyMatch(r -> r.host.equals("api.pinservice.example")
                    && r.path.equals("/apps/pin/check/1234/demoPin")));
        }
    }
}
