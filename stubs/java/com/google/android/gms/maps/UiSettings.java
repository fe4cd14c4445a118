package com.google.android.gms.maps;

/**
 * Stand-in for Google Play Services' UiSettings, plain, for running the app under Robolectric.
 */
public final class UiSettings {
    /**
     * The argument is ignored, unlike Google Maps, where it shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        // This map draws no built-in controls.
    }
}
