package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Play Services' MapsInitializer (obfuscated "p"), plain, for running the app
 * under Robolectric.
 */
public final class p {
    /** initialize */
    public static void a(Context context) {
        // Nothing to set up: this map has no renderer or network, and its view decodes marker
        // images with its own resources.
    }
}
