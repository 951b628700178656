// Plain stand-in for Google Maps' BitmapDescriptor (no rendering): the real map needs
// Google Play services. It holds the bitmap, or null for the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap given to fromBitmap, or null for the default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isDefaultMarker() {
        return bitmap == null;
    }
}
