// Stand-in for com.google.android.libraries.places (Google Places; the served 6.x has another API, and it needs Google's servers).
// There is no Places search here: IntentBuilder makes an Intent with the action
// com.google.android.libraries.places.AUTOCOMPLETE (extras "mode" and "fields") for whatever answers
// it (a test answers it like any started activity), and getPlaceFromIntent reads the chosen place
// from the result Intent's double extras "latitude" and "longitude".
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        if (!intent.hasExtra("latitude") || !intent.hasExtra("longitude")) {
            throw new IllegalArgumentException("The result holds no place");
        }
        return new Place(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)));
    }

    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) throw new IllegalStateException("Places must be initialized first");
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) fieldNames.add(field.name());
            return new Intent("com.google.android.libraries.places.AUTOCOMPLETE")
                    .setPackage(context.getPackageName())
                    .putExtra("mode", mode.name())
                    .putStringArrayListExtra("fields", fieldNames);
        }
    }
}
