package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play Services' CameraUpdate, plain, for running the app under Robolectric:
 * a new target and/or zoom for the camera.
 */
public final class CameraUpdate {
    /**
     * Fixed zoom bounds; on a real map the highest zoom depends on the place and the map type.
     */
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    /** null keeps the camera's target */
    private final LatLng target;
    /** NaN keeps the camera's zoom, changed by zoomBy */
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition camera) {
        float newZoom = Float.isNaN(zoom) ? camera.zoom + zoomBy : zoom;
        return new CameraPosition(target != null ? target : camera.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)), camera.tilt, camera.bearing);
    }
}
