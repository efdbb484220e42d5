// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image, for the stand-in's MapView to draw. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
