package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' LatLngBounds, plain, for running the app under Robolectric.
 */
public final class LatLngBounds {
    /** southwest */
    public final LatLng a;
    /** northeast */
    public final LatLng b;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.a = southwest;
        this.b = northeast;
    }
}
