package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' LatLngBounds, plain, for running the app under Robolectric.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * There is no check that southwest lies south of northeast, unlike Google Maps, which throws.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
