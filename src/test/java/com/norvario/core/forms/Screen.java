package com.norvario.core.forms;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.AppDriver;

import org.robolectric.shadows.ShadowDialog;

/** Small helpers for the forms-area tests: rows, dialogs, the toolbar menu. */
final class Screen {
    private Screen() {
    }

    static View root(AppDriver app) {
        return app.activity().getWindow().getDecorView();
    }

    /** The list row (a RecyclerView's child) that shows the label. */
    static View row(AppDriver app, String label) {
        View view = AppDriver.find(root(app), label);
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
        AppDriver.views(row(app, label), EditText.class).get(0).setText(text);
        app.idle(50);
    }

    /** Clicks the text shown in the dialog that shows it. */
    static void clickInDialog(AppDriver app, String text) {
        app.click(dialogOf(app, text).getWindow().getDecorView(), text);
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
        for (TextView view : AppDriver.views(dialog.getWindow().getDecorView(), TextView.class)) {
            out.append(view.getText()).append('\n');
        }
        return out.toString();
    }

    /** Runs the toolbar menu item with the id, as a tap on it does. */
    static void menu(AppDriver app, int id) {
        app.idle(200);
        for (Toolbar toolbar : AppDriver.views(root(app), Toolbar.class)) {
            if (toolbar.getMenu().findItem(id) != null) {
                toolbar.getMenu().performIdentifierAction(id, 0);
                app.idle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + app.activity().getResources().getResourceEntryName(id));
    }
}
