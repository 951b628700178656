// Plain stand-in for Google Maps' CircleOptions (no rendering): the real map needs
// Google Play services. Only the centre is kept; the style values are accepted, not drawn.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * Radius and style values are dropped here; Google Maps' CircleOptions keeps them and returns
     * them from its getters.
     */
    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }
}
