// Plain stand-in for Google Maps' CameraUpdate (no rendering): the real map needs
// Google Play services. It only holds where the camera is asked to go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.padding = padding;
    }

    /** The camera target; for a bounds update, the bounds' centre. */
    public LatLng getTarget() {
        return target;
    }

    /** The zoom asked for, or Float.NaN for a bounds update (the zoom is left as it was). */
    public float getZoom() {
        return zoom;
    }

    /** The padding of a newLatLngBounds update, otherwise 0. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return "CameraUpdate{target=" + target + ", zoom=" + zoom
                + ", padding=" + padding + "}";
    }
}
