package com.google.android.gms.maps.model;

import com.google.android.gms.maps.c;

/**
 * Stand-in for Google Play Services' Marker, plain, for running the app under Robolectric.
 * It keeps a copy of its options; the map's view draws its icon at its position.
 */
public final class Marker extends d {
    public final LatLng position;
    public final BitmapDescriptor icon;
    public final float anchorU, anchorV;
    public final String title;
    public final String snippet;

    public Marker(c map, MarkerOptions options) {
        super(map);
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
    }

    /** getPosition */
    public LatLng b() {
        return position;
    }

    /** getTitle */
    public String c() {
        return title;
    }
}
