package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play Services' GoogleMap.OnMapClickListener (obfuscated "k"), plain, for
 * running the app under Robolectric.
 */
public interface k {
    void a(LatLng point);
}
