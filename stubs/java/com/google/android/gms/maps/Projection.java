package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Play Services' Projection, plain, for running the app under Robolectric:
 * Web-Mercator math between the map's view (pixels) and the world, for the current camera. The
 * world is 256 dp wide at zoom 0 and doubles with each zoom level; the camera target sits in the
 * middle of the view.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    /** the world's size in pixels */
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    /**
     * Tilt and bearing are ignored, so this holds only for a flat, north-up camera; the real
     * projection accounts for both.
     */
    public Point toScreenLocation(LatLng point) {
        double x = (worldX(point.longitude) - worldX(camera.target.longitude)) * worldSize + width / 2.0;
        double y = (worldY(point.latitude) - worldY(camera.target.latitude)) * worldSize + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(point.y), longitude(point.x));
    }

    public VisibleRegion getVisibleRegion() {
        double west = longitude(0), east = longitude(width);
        if (east - west >= 360) {
            // The whole world's width is in view.
            west = -180;
            east = 179.999999;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(latitude(height), wrap(west)),
                new LatLng(latitude(0), wrap(east))));
    }

    private double longitude(int screenX) {
        return ((screenX - width / 2.0) / worldSize + worldX(camera.target.longitude)) * 360 - 180;
    }

    private double latitude(int screenY) {
        double y = Math.max(0, Math.min(1, (screenY - height / 2.0) / worldSize + worldY(camera.target.latitude)));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** Brings a longitude that ran past the antimeridian back into -180..180. */
    private static double wrap(double longitude) {
        return longitude > 180 ? longitude - 360 : longitude < -180 ? longitude + 360 : longitude;
    }

    /** 0..1 from west to east */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0..1 from north to south */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
