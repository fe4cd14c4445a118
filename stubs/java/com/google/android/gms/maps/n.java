package com.google.android.gms.maps;

import android.location.Location;

/**
 * Stand-in for Google Play Services' GoogleMap.OnMyLocationChangeListener (obfuscated "n"),
 * plain, for running the app under Robolectric.
 */
public interface n {
    void a(Location location);
}
