package com.norvario.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app from ManifestActivity against the stand-in server, optionally
 * taps a home-screen entry by its title, prints the visible texts and saves target/start.png.
 * Settings: -Dstub.data (data folder), -Dstub.app (app whose manifest answers), -Dstart.tap (entry
 * title). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-hdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver.setLocation(40.0123, -75.0456); // the device's fix: a spot in the demo county
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.idle(1500);
            String tap = System.getProperty("start.tap", "");
            if (!tap.isEmpty()) {
                app.tap(tap);
                app.idle(3000);
            }
            System.out.println("---- screen ----");
            for (String text : app.visibleTexts()) {
                System.out.println(text);
            }
            View decor = app.activity().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- saved " + png.getAbsolutePath() + " ----");
        }
    }
}
