// Plain stand-in for Google Maps' GoogleMap (no rendering): the real map needs Google
// Play services. It keeps the markers, circles, camera and adapter it is given.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean waitingForLayout;
    private float cameraZoom;
    private CameraUpdate lastCameraUpdate;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /**
     * This stub applies the update at once, while Google Maps moves the camera gradually over the
     * animation.
     */
    public void animateCamera(CameraUpdate update) {
        lastCameraUpdate = update;
        if (!Float.isNaN(update.getZoom())) {
            cameraZoom = update.getZoom();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * The callback runs once, after the MapView has been laid out. A later call replaces a
     * callback that has not run yet; null clears it.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback == null) {
            return;
        }
        if (mapView.isLaidOut()) {
            postMapLoaded();
        } else if (!waitingForLayout) {
            waitingForLayout = true;
            mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    waitingForLayout = false;
                    postMapLoaded();
                }
            });
        }
    }

    private void postMapLoaded() {
        mapView.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    // Reading members for test runs.

    /** The markers added so far, in order (a read-only view). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The circles added so far, in order (a read-only view). */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    /** The last camera target, or null if the camera was never moved. */
    public LatLng getCameraTarget() {
        return lastCameraUpdate == null ? null : lastCameraUpdate.getTarget();
    }

    /** The last zoom set (a bounds update keeps the zoom as it was); 0 at first. */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /** The last update passed to animateCamera, or null. */
    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }

    /**
     * What a tap on the marker shows: the adapter's getInfoWindow view, or if that is null its
     * getInfoContents view. Null when no adapter is set.
     */
    public View clickMarker(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        return view;
    }
}
