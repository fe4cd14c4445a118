package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' Polyline, plain, for running the app under Robolectric.
 * It keeps a copy of its options; the map's view draws it.
 */
public final class Polyline {
    private final GoogleMap map;
    public final List<LatLng> points;
    public final int color;
    public final float width;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
        width = options.width;
    }

    public void remove() {
        map.polylines.remove(this);
        map.redraw();
    }
}
