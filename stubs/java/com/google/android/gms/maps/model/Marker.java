package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Play Services' Marker, plain, for running the app under Robolectric.
 * It keeps a copy of its options; the map's view draws its icon at its position.
 */
public final class Marker {
    private final GoogleMap map;
    public final LatLng position;
    public final BitmapDescriptor icon;
    public final float anchorU, anchorV;
    public final String title;
    public final String snippet;

    /**
     * There is no check that the options hold a position, unlike Google Maps, which throws on
     * adding a marker without one.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
    }

    public void remove() {
        map.markers.remove(this);
        map.redraw();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
