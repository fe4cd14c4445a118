package com.google.android.gms.maps;

/**
 * Stand-in for Google Play Services' CameraUpdateFactory as the app's map package names it
 * (obfuscated "b"), plain, for running the app under Robolectric.
 */
public final class b {
    /** zoomTo */
    public static CameraUpdate a(float zoom) {
        return new CameraUpdate(null, zoom, 0f);
    }
}
