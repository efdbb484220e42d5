package com.norvario.core.contacts;

import android.view.View;
import android.widget.TextView;

import com.norvario.core.AppDriver;
import com.norvario.stubs.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Home-screen entries and data folders for the contacts and calendar tests. */
final class Screens {

    private Screens() {
    }

    /**
     * Opens a home-screen entry by its title: taps the first view titled so that sits in a clickable
     * one (the section0 buttons take their taps on a sibling of their title).
     */
    static void open(AppDriver app, String title) {
        app.waitForText(title, 10000);
        for (TextView text : app.views(TextView.class)) {
            View view = text;
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null && title.contentEquals(text.getText())) {
                view.performClick();
                app.idle(300);
                return;
            }
        }
        throw new AssertionError("no entry \"" + title + "\" on screen: " + app.visibleTexts());
    }

    /** A copy of the demo data folder in which the demo app's public file name holds json. */
    static File dataWith(String name, String json) throws IOException {
        Path from = StandInServer.defaultData().toPath();
        Path to = Files.createTempDirectory("contacts-data");
        to.toFile().deleteOnExit();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
        Files.write(to.resolve("hosts/cdn.vendor.example/apps/demoapp/public/" + name), json.getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }
}
