package com.norvario.core.contacts;

import android.view.View;
import android.widget.TextView;

import com.norvario.core.AppDriver;

/** Home-screen entries for the contacts and calendar tests. */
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
}
