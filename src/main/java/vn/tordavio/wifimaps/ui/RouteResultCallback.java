/*
 * Receives the routes for one request, keyed by travel mode, and stores the points, color and a
 * distance-plus-duration summary for each mode in MapFragment's fields, where showRoutes later
 * reads them.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.route.Route;
import vn.tordavio.wifimaps.route.RouteCallback;
import vn.tordavio.wifimaps.route.TravelMode;

/**
 * Turns route results into polyline options on the fragment. Drawing happens later on the UI
 * thread in ShowRoutesRunnable.
 */
class RouteResultCallback extends RouteCallback {
    final MapFragment fragment;

    RouteResultCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRoutesReady(HashMap routes) {
        // ignore the result if the route frame has been hidden meanwhile
        if (fragment.routeFrame.getVisibility() == View.VISIBLE) {
            // Both options are created on every accepted result, so a mode with no route leaves
            // empty options that showRoutes reports as no route.
            fragment.carPolylineOptions = new PolylineOptions();
            fragment.walkPolylineOptions = new PolylineOptions();
            Route route = (Route) routes.get(TravelMode.R_CAR);
            if (route != null) {
                for (LatLng point : route.getPoints()) {
                    fragment.carPolylineOptions.add(point);
                }
                fragment.carPolylineOptions.color(fragment.getResources().getColor(R.color.route_car));
                // The summary puts the distance on the first line and the duration on the second.
                fragment.carSummary = route.getDistance() + "\n" + route.getDuration();
            }

            route = (Route) routes.get(TravelMode.R_WALK);
            if (route != null) {
                for (LatLng point : route.getPoints()) {
                    fragment.walkPolylineOptions.add(point);
                }
                // Only the walking line gets an explicit width of 5; the car line keeps the
                // default width.
                fragment.walkPolylineOptions.width(5.0F);
                fragment.walkPolylineOptions.color(fragment.getResources().getColor(R.color.route_walk));
                fragment.walkSummary = route.getDistance() + "\n" + route.getDuration();
            }

            // The activity must still be attached here. Drawing is posted to the UI thread because
            // map objects must be changed on the main thread.
            fragment.getActivity().runOnUiThread(new ShowRoutesRunnable(this));
        }
    }

}
