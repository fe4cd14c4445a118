package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play Services' GoogleMapOptions, plain, for running the app under
 * Robolectric. The options are kept in a Bundle that becomes the map fragment's arguments.
 */
public final class GoogleMapOptions {
    static final String KEY_CAMERA = "camera";
    final Bundle bundle = new Bundle();

    public GoogleMapOptions camera(CameraPosition camera) {
        bundle.putParcelable(KEY_CAMERA, camera);
        return this;
    }

    /**
     * mapType and zoomControlsEnabled are dropped here; the real options keep both.
     */
    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
