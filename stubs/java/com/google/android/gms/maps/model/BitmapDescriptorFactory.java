package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play Services' BitmapDescriptorFactory, plain, for running the app under
 * Robolectric.
 */
public final class BitmapDescriptorFactory {
    /** Keeps a copy: callers may recycle their bitmap right after. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false), 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
