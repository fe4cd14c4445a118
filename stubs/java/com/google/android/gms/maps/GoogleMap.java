package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' GoogleMap, plain, for running the app under Robolectric.
 * Beside what c holds, it keeps the click listeners, the map-loaded callbacks and the
 * my-location layer, which follows the device's LocationManager.
 */
public class GoogleMap extends c {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Map-loaded callbacks waiting for the view's first layout. */
    private final List<l> loadedCallbacks = new ArrayList<l>();
    private boolean laidOut;
    private boolean myLocationEnabled;
    k mapClickListener;
    m markerClickListener;
    private n myLocationListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.a(location);
            }
        }
    };

    GoogleMap(Context context, CameraPosition camera) {
        super(camera);
        this.context = context;
    }

    /** moveCamera */
    public void a(CameraUpdate update) {
        moveCamera(update);
    }

    /** The change is applied at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return a(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** getCameraPosition */
    public CameraPosition b() {
        return camera;
    }

    /** getUiSettings */
    public UiSettings e() {
        return uiSettings;
    }

    /** setOnMapClickListener */
    public void a(k listener) {
        mapClickListener = listener;
    }

    /** setOnMarkerClickListener */
    public void a(m listener) {
        markerClickListener = listener;
    }

    /** setOnMyLocationChangeListener */
    public void a(n listener) {
        myLocationListener = listener;
    }

    /**
     * setOnMapLoadedCallback. Every callback is kept and fires once, on the main looper, after the
     * view's first layout.
     */
    public void a(l callback) {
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
        for (final l callback : loadedCallbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.a();
                }
            });
        }
        loadedCallbacks.clear();
    }

    /**
     * setMyLocationEnabled. While on, the my-location listener gets the last known location and
     * then every update of the GPS and network providers.
     */
    public void a(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            manager.removeUpdates(locationListener);
            return;
        }
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                try {
                    manager.requestLocationUpdates(provider, 0L, 0f, locationListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // Without the location permission the layer shows no location.
                }
            }
        }
        // At once: d() gives this location from now on, so the listener must not hear of it later.
        Location location = d();
        if (location != null && myLocationListener != null) {
            myLocationListener.a(location);
        }
    }

    /** getMyLocation: the device's last known location while the my-location layer is on, else null */
    public Location d() {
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
}
