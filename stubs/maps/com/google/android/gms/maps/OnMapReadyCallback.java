// Plain stand-in for Google Maps' OnMapReadyCallback (no rendering): the real map
// needs Google Play services, which are not available here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
