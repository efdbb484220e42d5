// Stand-in for de.klimek.scanner.ScannerView (not served; needs a camera). There is no camera here:
// the "camera frame" is the image file named by the system property scanner.image (e.g.
// -Dscanner.image=/path/code.png). startScanning() shows that image as the preview and decodes it on
// a worker thread with the served zxing core; the decoded text goes to the OnDecodedCallback on the
// main thread, once per startScanning(), unless stopScanning() came first. Without the property the
// view shows "No camera" and decodes nothing. Decoding reads the image's pixels, so under
// Robolectric it needs the native graphics mode.
package de.klimek.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

public class ScannerView extends FrameLayout {
    private static final String IMAGE_PROPERTY = "scanner.image";
    private static final String TAG = "ScannerView";

    private final ImageView preview;
    private final TextView message;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDecodedCallback onDecodedCallback;
    private int scan; // bumped by each start and stop; a decode reports only if still current

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnDecodedCallback(OnDecodedCallback callback) {
        onDecodedCallback = callback;
    }

    public final void startScanning() {
        final int thisScan = ++scan;
        String path = System.getProperty(IMAGE_PROPERTY);
        final Bitmap frame = path == null || !new File(path).isFile() ? null : read(path);
        if (frame == null) {
            preview.setImageDrawable(null);
            message.setText("No camera");
            return;
        }
        preview.setImageBitmap(frame);
        message.setText("");
        new Thread(() -> {
            final String text = decode(frame);
            if (text != null) {
                mainHandler.post(() -> {
                    if (thisScan == scan && onDecodedCallback != null) onDecodedCallback.onDecoded(text);
                });
            }
        }, "ScannerView-decode").start();
    }

    public final void stopScanning() {
        scan++;
    }

    /** The image's bytes decoded from memory: BitmapFactory.decodeFile fails under Java 17's module rules. */
    private static Bitmap read(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.i(TAG, "Cannot read " + path + ": " + e);
            return null;
        }
    }

    private static String decode(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            Log.i(TAG, "No code found in the frame: " + e);
            return null;
        }
    }
}
