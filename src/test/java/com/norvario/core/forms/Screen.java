package com.norvario.core.forms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.AppDriver;
import com.norvario.core.manifest.builders.ManifestBuilder;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Small helpers for the forms-area tests: views by text, rows, dialogs, started intents. */
final class Screen {
    private Screen() {
    }

    static View root(AppDriver app) {
        return app.activity().getWindow().getDecorView();
    }

    /** The shown text view under root whose text is text, or null. */
    static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** The shown views of a type under root, in view-tree order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The list row (a RecyclerView's child) that shows the label. */
    static View row(AppDriver app, String label) {
        View view = text(root(app), label);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no row \"" + label + "\" in " + app.visibleTexts());
        }
        return view;
    }

    /** Types text into the edit field of the row labelled label. */
    static void type(AppDriver app, String label, String text) {
        all(row(app, label), EditText.class).get(0).setText(text);
        app.idle(50);
    }

    /** Clicks the view, or its nearest clickable parent, then idles. */
    static void click(AppDriver app, View view) {
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.idle(300);
    }

    /** Clicks the text shown in the dialog that shows it. */
    static void clickInDialog(AppDriver app, String text) {
        click(app, text(dialogOf(app, text).getWindow().getDecorView(), text));
    }

    /** The dialog shown last, once it shows a text that contains part. */
    static Dialog dialogOf(AppDriver app, String part) {
        boolean shown = app.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialogText(dialog).contains(part);
        }, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!shown) {
            throw new AssertionError("no dialog with \"" + part + "\": " + (dialog == null ? "none" : dialogText(dialog)));
        }
        return dialog;
    }

    /** The texts of a dialog, one a line. */
    static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        for (TextView view : all(dialog.getWindow().getDecorView(), TextView.class)) {
            out.append(view.getText()).append('\n');
        }
        return out.toString();
    }

    /** The next intent the app started (a chooser is unwrapped), or null. */
    static Intent started(AppDriver app) {
        Intent intent = shadowOf(app.activity()).getNextStartedActivity();
        if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent;
    }

    /** Runs the toolbar menu item with the id, as a tap on it does. */
    static void menu(AppDriver app, int id) {
        app.idle(200);
        for (Toolbar toolbar : all(root(app), Toolbar.class)) {
            if (toolbar.getMenu().findItem(id) != null) {
                toolbar.getMenu().performIdentifierAction(id, 0);
                app.idle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + app.activity().getResources().getResourceEntryName(id));
    }

    /**
     * Drops what a new process would not have: each test starts a fresh app whose storage is
     * empty, but process-wide singletons outlive the test. A manifest builder kept from an
     * earlier test (its manifest and its "building" flag) would send the new start down the
     * cached-manifest path and find no cache.
     */
    static void freshProcess() throws Exception {
        Field instance = ManifestBuilder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps each authority's roots, which hold the previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
