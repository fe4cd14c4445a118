package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Play Services' MapsInitializer, plain, for running the app under
 * Robolectric.
 */
public final class MapsInitializer {
    public static void initialize(Context context) {
        // Nothing to set up: this map has no renderer or network, and its view decodes marker
        // images with its own resources.
    }
}
