// Plain stand-in for Google Maps' Marker (no rendering): the real map needs Google
// Play services. It reads its options; position and visibility can change.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.options = options;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + getTitle() + ", snippet=" + getSnippet()
                + ", visible=" + visible + "}";
    }
}
