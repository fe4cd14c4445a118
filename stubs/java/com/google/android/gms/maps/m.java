package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Play Services' GoogleMap.OnMarkerClickListener (obfuscated "m"), plain, for
 * running the app under Robolectric.
 */
public interface m {
    boolean a(Marker marker);
}
