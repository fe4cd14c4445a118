package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play Services' GoogleMap.OnCameraChangeListener (obfuscated "j"), plain,
 * for running the app under Robolectric.
 */
public interface j {
    void a(CameraPosition position);
}
