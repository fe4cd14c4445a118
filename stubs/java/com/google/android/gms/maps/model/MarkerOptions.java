package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' MarkerOptions, plain, for running the app under
 * Robolectric.
 */
public final class MarkerOptions {
    LatLng position;
    /**
     * An icon left null gets no default here, unlike Google Maps, which draws its standard pin.
     */
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The point of the icon, as fractions of its size, that sits on the position. */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** This map has no tilt or bearing, so a flat marker looks like any other. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
