package com.norvario.core.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.norvario.core.AppDriver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads what the map stand-in shows, for the tests of this package. */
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
}
