// Stand-in for com.google.android.gms.maps (Google Maps; needs Play services, so it cannot run here):
// makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new NullPointerException("image");
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
    }
}
