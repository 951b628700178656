// Plain stand-in for Google Maps' Circle (no rendering): the real map needs Google
// Play services. It reads the options it was drawn from.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    @Override
    public String toString() {
        return "Circle{center=" + getCenter() + "}";
    }
}
