package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' VisibleRegion, plain, for running the app under Robolectric.
 */
public final class VisibleRegion {
    /** The part of the world the map's view shows. */
    public final LatLngBounds latLngBounds;

    /**
     * Only the bounds are kept, while Google Maps' VisibleRegion also carries the four corner
     * points.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
