package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' VisibleRegion, plain, for running the app under Robolectric.
 */
public final class VisibleRegion {
    /** latLngBounds: the part of the world the map's view shows */
    public final LatLngBounds e;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.e = latLngBounds;
    }
}
