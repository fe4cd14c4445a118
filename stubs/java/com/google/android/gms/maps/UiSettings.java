package com.google.android.gms.maps;

/**
 * Stand-in for Google Play Services' UiSettings, plain, for running the app under Robolectric.
 */
public final class UiSettings {
    /** setZoomControlsEnabled */
    public void a(boolean enabled) {
        // This map draws no built-in controls.
    }
}
