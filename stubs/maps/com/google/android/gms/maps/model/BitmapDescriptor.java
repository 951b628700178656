// Plain stand-in for Google Maps' BitmapDescriptor (no rendering): the real map needs
// Google Play services. Nothing is drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
