/*
 * No tiles are drawn or fetched: camera moves and animations finish inside the calling method, and
 * the my-location layer reads the GPS and network providers of LocationManager directly.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' GoogleMap, plain, for running the app under Robolectric.
 * It holds the camera, markers and polylines in memory; its view (SupportMapFragment's) draws
 * them. It also keeps the listeners, the map-loaded callbacks and the my-location layer, which
 * follows the device's LocationManager.
 */
public class GoogleMap {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** What the view draws, in drawing order. */
    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera;
    /** Set by the view when it is created. */
    View view;
    private OnCameraChangeListener cameraListener;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Map-loaded callbacks waiting for the view's first layout. */
    private final List<OnMapLoadedCallback> loadedCallbacks = new ArrayList<OnMapLoadedCallback>();
    private boolean laidOut;
    private boolean myLocationEnabled;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context, CameraPosition camera) {
        this.camera = camera;
        this.context = context;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        redraw();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    /** The change is applied at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The change is applied at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // onFinish runs right away, inside this call; the real map calls it later, when the
        // animation ends.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** Removes all markers and polylines. */
    public void clear() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** For the current camera and the view's size. */
    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    /** Every callback is kept and fires once, on the main looper, after the view's first layout. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            loadedCallbacks.add(callback);
        }
        if (laidOut) {
            postLoadedCallbacks();
        }
    }

    void onLayout() {
        laidOut = true;
        postLoadedCallbacks();
    }

    private void postLoadedCallbacks() {
        for (final OnMapLoadedCallback callback : loadedCallbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
        loadedCallbacks.clear();
    }

    /**
     * While on, the my-location listener gets the last known location and then every update of
     * the GPS and network providers.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            manager.removeUpdates(locationListener);
            return;
        }
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                // A missing permission is swallowed, so the layer just stays empty; the real
                // setMyLocationEnabled throws SecurityException instead.
                try {
                    manager.requestLocationUpdates(provider, 0L, 0f, locationListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // Without the location permission the layer shows no location.
                }
            }
        }
        // At once: getMyLocation() gives this location from now on, so the listener must not hear
        // of it later.
        Location location = getMyLocation();
        if (location != null && myLocationListener != null) {
            myLocationListener.onMyLocationChange(location);
        }
    }

    /** The device's last known location while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : PROVIDERS) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException e) {
            // Without the location permission there is no location.
        }
        return null;
    }

    /**
     * Not part of the real GoogleMap API.
     */
    public void redraw() {
        view.invalidate();
    }
}
