package com.norvario.core.push;

import android.app.Dialog;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvario.core.AppDriver;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Small test helpers: dialogs, views by type, cached data, QR images. */
final class Ui {
    private Ui() {
    }

    /** The window of the dialog shown last, or null. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** The shown views of a type under root that match. */
    static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> match) {
        return AppDriver.views(root, type).stream().filter(match).collect(Collectors.toList());
    }

    static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type, v -> true);
        return found.isEmpty() ? null : found.get(0);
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
