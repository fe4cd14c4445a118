package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' GoogleMap as the app's map package names it (obfuscated
 * "c"), plain, for running the app under Robolectric. It holds the camera, markers and polylines
 * in memory; its view (SupportMapFragment's) draws them. GoogleMap adds the rest of the API.
 */
public class c {
    /** What the view draws, in drawing order. */
    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    public CameraPosition camera;
    /** Set by the view when it is created. */
    View view;
    private j cameraListener;

    c(CameraPosition camera) {
        this.camera = camera;
    }

    /** setOnCameraChangeListener */
    public void a(j listener) {
        cameraListener = listener;
    }

    /** addMarker */
    public Marker a(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** animateCamera: the change is applied at once. */
    public void b(CameraUpdate update) {
        moveCamera(update);
    }

    /** clear: removes all markers and polylines */
    public void c() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    /** getProjection, for the current camera and the view's size */
    public Projection f() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        redraw();
        if (cameraListener != null) {
            cameraListener.a(camera);
        }
    }

    public void redraw() {
        view.invalidate();
    }
}
