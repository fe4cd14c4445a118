package com.google.android.gms.maps.model;

import com.google.android.gms.maps.c;

/**
 * Stand-in for Google Play Services' Marker as the app's map package names it (obfuscated "d"),
 * plain, for running the app under Robolectric.
 */
public class d {
    private final c map;

    protected d(c map) {
        this.map = map;
    }

    /** remove */
    public void a() {
        map.markers.remove(this);
        map.redraw();
    }
}
