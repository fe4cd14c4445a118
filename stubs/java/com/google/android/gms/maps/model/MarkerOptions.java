package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' MarkerOptions, plain, for running the app under
 * Robolectric. The app calls most setters by their obfuscated names.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** position */
    public MarkerOptions a(LatLng position) {
        return position(position);
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** icon */
    public MarkerOptions a(BitmapDescriptor icon) {
        return icon(icon);
    }

    /** anchor: the point of the icon, as fractions of its size, that sits on the position */
    public MarkerOptions a(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** flat: this map has no tilt or bearing, so a flat marker looks like any other */
    public MarkerOptions a(boolean flat) {
        return this;
    }

    /** title */
    public MarkerOptions b(String title) {
        this.title = title;
        return this;
    }

    /** snippet */
    public MarkerOptions a(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
