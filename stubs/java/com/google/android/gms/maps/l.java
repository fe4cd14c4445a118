package com.google.android.gms.maps;

/**
 * Stand-in for Google Play Services' GoogleMap.OnMapLoadedCallback (obfuscated "l"), plain, for
 * running the app under Robolectric.
 */
public interface l {
    void a();
}
