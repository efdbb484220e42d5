package com.norvario.core.maps;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.norvario.core.AppDriver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads what the map stand-in and the app's dialogs show, for the tests of this package. */
final class MapScreens {

    private MapScreens() {
    }

    /** The map of the first shown map view, or null. */
    static GoogleMap map(AppDriver app) {
        List<MapView> maps = app.views(MapView.class);
        return maps.isEmpty() ? null : (GoogleMap) field(MapView.class, "map", maps.get(0));
    }

    /** The markers on the first shown map (cluster markers included). */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(AppDriver app) {
        GoogleMap map = map(app);
        return map == null ? new ArrayList<>() : new ArrayList<>((List<Marker>) field(GoogleMap.class, "markers", map));
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The texts shown in a dialog's window. */
    static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** Taps the view of the dialog that shows text (or its nearest clickable parent). */
    static void tap(AppDriver app, Dialog dialog, String text) {
        List<TextView> views = new ArrayList<>();
        textViews(dialog.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (text.contentEquals(view.getText())) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                app.idle(300);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog: " + texts(dialog));
    }

    private static void collect(View root, List<String> out) {
        List<TextView> views = new ArrayList<>();
        textViews(root, views);
        for (TextView view : views) {
            if (view.getText().length() > 0) {
                out.add(view.getText().toString());
            }
        }
    }

    private static void textViews(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
