package com.norvario.core.push;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvario.core.AppDriver;
import com.norvario.stubs.StandInServer;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Small test helpers: dialogs, views by text or type, requests the server got, QR images. */
final class Ui {
    private Ui() {
    }

    /** The window of the dialog shown last, or null. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView v : all(root, TextView.class, t -> true)) {
            if (!v.getText().toString().trim().isEmpty()) {
                out.add(v.getText().toString().trim());
            }
        }
        return out;
    }

    /** The shown views of a type under root that match. */
    static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> match) {
        List<T> out = new ArrayList<>();
        collect(root, type, match, out);
        return out;
    }

    static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type, v -> true);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, Predicate<T> match, List<T> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view) && match.test(type.cast(view))) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, match, out);
            }
        }
    }

    /** Clicks the view, or its nearest clickable parent, whose text is text; then idles. */
    static void click(AppDriver app, View root, String text) {
        List<TextView> found = all(root, TextView.class, v -> text.contentEquals(v.getText()));
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        click(app, found.get(0));
    }

    static void click(AppDriver app, View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.idle(300);
    }

    /** The requests the server got for host and a path starting with path. */
    static List<StandInServer.Request> requests(AppDriver app, String host, String path) {
        List<StandInServer.Request> out = new ArrayList<>();
        for (StandInServer.Request r : app.server.requests) {
            if (r.host.equals(host) && r.path.startsWith(path)) {
                out.add(r);
            }
        }
        return out;
    }

    static Object cached(AppDriver app, String group, String key) {
        return app.activity().transactionCoordinator.load(group, key);
    }

    /** A PNG file holding text as a QR code. */
    static File qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
