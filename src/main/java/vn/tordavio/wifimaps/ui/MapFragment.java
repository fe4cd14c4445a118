/*
 * Hosts the Google map inside a child SupportMapFragment and wires up its listeners, address
 * search, route display and point markers. onViewCreated builds map options from saved state or
 * the last network fix, swaps in the map fragment and starts MapReadyPoller, which calls initMap
 * once getMap() returns a map. findViews runs later through the activity's RunnableQueue. initMap
 * creates the MapSquares geo manager that setPointMode and showSelectedMarker rely on. Helper
 * classes in this package read and write package-private fields such as map, selectedIndex,
 * lastLatLng and the polyline options directly. Routes are requested in routeTo, filled in by
 * RouteResultCallback and drawn by showRoutes.
 */
package vn.tordavio.wifimaps.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.StartActivity;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.route.DirectionsApi;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.map.MapSquares;

public class MapFragment extends Fragment implements GoogleMap.OnMapLoadedCallback {
    /**
     * Bundle keys for the saved camera position and the geo manager's own saved state.
     */
    private static final String KEY_CAMERA_POS = "camera_pos";
    private static final String KEY_MAN_STATE = "geo_man_state";

    /**
     * Last started search, kept so that a new search can cancel it first.
     */
    private LocationSearchTask geocodeTask;
    /**
     * Set when onResume runs before the geo manager exists. initMap passes it to the geo manager's
     * constructor, and onPause clears it.
     */
    private boolean resumePending = false;
    MapSquares geoManager;
    SupportMapFragment mapView;
    GoogleMap map;
    View routeFrame;
    private View carRouteFrame, walkRouteFrame, noRouteView;
    View waitView;
    private TextView carText, walkText;
    private MarkerOptions markerOptions;
    /**
     * Route lines currently on the map; clearRoutes removes them.
     */
    private Polyline carPolyline = null,
                                   walkPolyline = null;
    /**
     * Marker for the last searched address; showAddress removes it before adding a new one.
     */
    private Marker marker = null;

    private GoogleMap.OnMapLoadedCallback mapLoadedCallback;
    /**
     * Set by onMapLoaded; the zoom buttons ignore clicks until then.
     */
    boolean mapReady;

    /**
     * Index within the points that share the last clicked marker position; -1 means no multi-point
     * selection.
     */
    int selectedIndex;
    /**
     * Cleared after the first location fix or a restored camera, so later fixes leave the camera alone.
     */
    boolean followLocation = true;
    /**
     * Position of the last clicked multi-point marker, used to detect repeated clicks on the same
     * marker.
     */
    LatLng lastLatLng;
    /**
     * Route destination. routeTo reads its coordinates, so it must be set before routing.
     */
    private MapPoint spot;

    /**
     * Built by RouteResultCallback and consumed by showRoutes; clearRoutes resets each one
     * together with its drawn line.
     */
    PolylineOptions carPolylineOptions = null;
    PolylineOptions walkPolylineOptions = null;
    /**
     * Distance and duration text per mode, shown next to the route icons.
     */
    String carSummary = "", walkSummary ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug("ST: creating view for map fragment. savedInstanceState=" + savedInstanceState);
        return inflater.inflate(R.layout.fragment_map, container, false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logDebug("ST: view created. initiating map fragment. savedInstanceState=" + savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        ((RunnableQueue) getActivity()).post(new MapInitRunnable(this));

        //create map options
        GoogleMapOptions options = new GoogleMapOptions();
        Location lastLocation;
        // A saved camera takes precedence over the last network fix. Only the restored case turns
        // off following, so when the map opens at the last known fix the camera still jumps to the
        // first live fix at zoom 15.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_POS)) {
            //restore previous camera position
            options.camera((CameraPosition) savedInstanceState.getParcelable(KEY_CAMERA_POS));
            followLocation = false;
        } else if ((lastLocation
                = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
                != null) {
            //open the map at the last known location
            options.camera(new CameraPosition(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 20f, 0f, 0f));
        }
        //map type from preferences
        options.mapType(Integer.valueOf(getActivity().getPreferences(Context.MODE_PRIVATE).getString("com.ixmeno.wifi.preference.map_mode", "1")));
        // The map's own zoom controls are off; the layout's plus and minus buttons handle zooming
        // instead.
        options.zoomControlsEnabled(false);
        // The child map fragment replaces the R.id.map container. commit() is asynchronous, so
        // getMap() cannot return a map yet, which is why readiness is polled.
        mapView = SupportMapFragment.newInstance(options);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.map, mapView);
        transaction.commit();

        // add listener to zoom buttons
        ZoomButtonListener scaleListener = new ZoomButtonListener(this);

        ((ImageButton) view.findViewById(R.id.btn_scale_plus)).setOnClickListener(scaleListener);
        ((ImageButton) view.findViewById(R.id.btn_scale_minus)).setOnClickListener(scaleListener);

        //poll until the map instance is available
        final Handler handler = new Handler();
        // The first check runs after 100 ms; MapReadyPoller then reposts itself until a map exists
        // or the activity finishes.
        handler.postDelayed(new MapReadyPoller(this, savedInstanceState, handler), 100);
    }


    //find address based on its name. The search is performed in another thread.
    @SuppressLint("NewApi")
    public void searchAddress(String inputValue) {
        // Empty input is ignored. A search still running is cancelled so that only the newest
        // result reaches the map.
        if (!TextUtils.isEmpty(inputValue)) {
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
            }
            // Requires map to be set already, since getMyLocation is called on it.
            geocodeTask = new LocationSearchTask(this, map.getMyLocation(), inputValue);
            // From Honeycomb on, execute() runs AsyncTasks one after another, so the thread pool
            // executor lets this search run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                geocodeTask.execute();
            }
        }
    }

    protected void findViews() {
        // getView() must be non-null, so this only works after onCreateView has returned.
        View parent = getView();
        routeFrame = parent.findViewById(R.id.frame_route);
        carRouteFrame = parent.findViewById(R.id.route_car_frame);
        walkRouteFrame = parent.findViewById(R.id.route_walk_frame);
        waitView = parent.findViewById(R.id.tv_route_wait);
        noRouteView = parent.findViewById(R.id.tv_route_no);
        carText = (TextView) parent.findViewById(R.id.tv_route_car);
        walkText = (TextView) parent.findViewById(R.id.tv_route_walk);
    }

    //add listeners to the map and create / restore the geo manager
    protected void initMap(Bundle savedInstanceState) {
        map.getUiSettings().setZoomControlsEnabled(false);

        // Only the first location fix moves the camera; see FirstLocationListener.
        map.setOnMyLocationChangeListener(new FirstLocationListener(this));

        // With no saved instance the geo manager gets a null state and starts fresh.
        Bundle savedGeoManState = null;
        if (savedInstanceState != null) {
            savedGeoManState = savedInstanceState.getBundle(KEY_MAN_STATE);
        }
        // create or restore the geo manager.
        geoManager = new MapSquares(this, map, savedGeoManState, resumePending);

        // Marker clicks select points or zoom into groups; taps on free space clear the selection.
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        map.setOnMapClickListener(new MapClickListener(this));
        // mapLoadedCallback is registered only here, so setMapLoadedCallback must be called before
        // the map is ready.
        map.setOnMapLoadedCallback(mapLoadedCallback);
        // This fragment registers itself as well. Its onMapLoaded() sets mapReady, which the zoom
        // buttons wait for.
        map.setOnMapLoadedCallback(this);
        // Leaves the my-location layer enabled, which is what feeds FirstLocationListener its
        // fixes.
        refreshMapSettings();

        // restoreState hands the same saved bundle to the geo manager again, after the listeners
        // are registered.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    // shows the marker of the selected point at the last clicked position.
    final void showSelectedMarker() {
        // Relies on MarkerClickListener setting lastLatLng and selectedIndex just before this
        // call.
        geoManager.showMarker(lastLatLng, selectedIndex);
    }

    /**
     * Stores the callback until initMap hands it to the map.
     */
    public void setMapLoadedCallback(GoogleMap.OnMapLoadedCallback mapLoadedCallback) {
        this.mapLoadedCallback = mapLoadedCallback;
    }

    @Override
    public void onMapLoaded() {
        mapReady = true;
    }

    public void showAddress(AddressResult addressResult) {
        // Only one search marker is kept, so the previous one is removed first.
        if (marker != null) {
            marker.remove();
        }
        // The options are kept in a field so that showMarker can add this marker.
        markerOptions = new MarkerOptions()
                .position(addressResult.position)
                .snippet(addressResult.addressText)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_findlocation));
        showMarker();
        // Pans to the result over 3000 ms without changing the zoom.
        map.animateCamera(CameraUpdateFactory.newLatLng(addressResult.position), 3000, null);
    }

    //move map to current position
    public void moveToCurrentLocation() {
        // Does nothing until the map exists and has a location fix; otherwise it zooms to level 20
        // over 3000 ms.
        if (map != null) {
            Location location = map.getMyLocation();
            if (location != null) {
                final LatLng ownLocation = new LatLng(location.getLatitude(), location.getLongitude());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(ownLocation, 20), 3000, null);
            }
        }
    }

    @Override
    public void onPause() {
        // A geo manager created while paused is then not told that a resume is pending.
        resumePending = false;
        if (geoManager != null)
            geoManager.cancelRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the map is not ready yet, the start is deferred through resumePending, which initMap
        // passes on to the geo manager.
        if (geoManager != null) {
            geoManager.startRefresh();
        } else {
            resumePending = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logInfo("save instance state");
        // Each part is saved only if it exists. If state is saved before the map is ready, neither
        // part is stored, and on restore the camera falls back to the last known fix.
        if (geoManager != null) {
            outState.putBundle(KEY_MAN_STATE, geoManager.saveState());
        }
        if (map != null) {
            outState.putParcelable(KEY_CAMERA_POS, map.getCameraPosition());
        }
        super.onSaveInstanceState(outState);
    }

    //restore state of geo manager
    public void restoreState(Bundle savedInstanceState) {
        // Any exception from the geo manager's restore is swallowed, leaving the manager as its
        // constructor set it up; geoManager must be non-null here.
        try {
            if (savedInstanceState.containsKey(KEY_MAN_STATE))
                geoManager.restoreState(savedInstanceState.getBundle(KEY_MAN_STATE));
        } catch (Exception e) {
        }
    }

    private void refreshMapSettings() {
        if (map != null) {
            // Switching the my-location layer off and then on leaves it enabled.
            map.setMyLocationEnabled(false);
            map.setMyLocationEnabled(true);
        }
    }

    //gets route from current location to the selected point
    public void routeTo(PointFragment callback) {
        // Without a location fix nothing happens and no loading state is shown. spot must be set,
        // because its coordinates are the destination.
        Location location = map.getMyLocation();
        if (location != null) {
            showRouteLoading();
            // Old lines are dropped but the frame stays visible, because RouteResultCallback
            // ignores results when the frame is hidden.
            clearRoutes(false);

            DirectionsApi.requestRoutes(location.getLatitude(), location.getLongitude(), spot.lat, spot.lng,
                    new RouteResultCallback(this));
        }
    }

    //show the route frame with the waiting label while the routes are loading
    private void showRouteLoading() {
        ((StartActivity) getActivity()).hidePoints();
        // Only the wait label is shown; the car, walk and no-route views stay hidden until
        // showRoutes decides.
        routeFrame.setVisibility(View.VISIBLE);
        waitView.setVisibility(View.VISIBLE);
        carRouteFrame.setVisibility(View.GONE);
        walkRouteFrame.setVisibility(View.GONE);
        noRouteView.setVisibility(View.GONE);
    }

    //remove route lines, optionally hide the route frame
    public void clearRoutes(boolean hide) {
        // When a line is drawn, its options are dropped too, so a later showRoutes without fresh
        // results draws nothing for that mode.
        if (carPolyline != null) {
            carPolyline.remove();
            carPolyline = null;
            carPolylineOptions = null;
        }
        if (walkPolyline != null) {
            walkPolyline.remove();
            walkPolyline = null;
            walkPolylineOptions = null;
        }
        // setSpot passes true when the destination is cleared.
        if (hide)
            routeFrame.setVisibility(View.GONE);
    }

    //show route icons (for driving / walking), draw routes on the map
    public void showRoutes() {
        // A mode counts as found only if its options hold at least one point. RouteResultCallback
        // creates both options even when a mode has no route, so empty options mean no route.
        boolean routeFound = false;
        if (carPolylineOptions != null && carPolylineOptions.getPoints().size() > 0) {
            routeFound = true;
            carRouteFrame.setVisibility(View.VISIBLE);
            carPolyline = map.addPolyline(carPolylineOptions);
            carText.setText(carSummary);
        }
        if (walkPolylineOptions != null && walkPolylineOptions.getPoints().size() > 0) {
            walkRouteFrame.setVisibility(View.VISIBLE);
            walkPolyline = map.addPolyline(walkPolylineOptions);
            walkText.setText(walkSummary);
            routeFound = true;
        }

        if (!routeFound) {
            noRouteView.setVisibility(View.VISIBLE);
        }
    }

    public void showMarker() {
        // Does nothing before the first showAddress. The new marker overwrites the field, so the
        // caller removes the old one first.
        if (markerOptions != null) {
            marker = map.addMarker(markerOptions);
        }
    }

    public void setSpot(MapPoint spot) {
        this.spot = spot;
        // Clearing the spot removes the route lines and hides the frame, which also makes
        // RouteResultCallback drop results that arrive late.
        if (this.spot == null) clearRoutes(true);
    }

    public void setPointMode(int i) {
        // Requires the geo manager, so the map must be initialized first.
        geoManager.setPointMode(i);
    }

    public int getPointMode() {
        // -1 signals that the map is not initialized yet.
        return geoManager == null ? -1 : geoManager.getPointMode();
    }

}
