package vn.tordavio.wifimaps.route;

import java.util.HashMap;

/**
 * Receives a map from TravelMode to Route once every request has finished.
 */
public abstract class RouteCallback {
    public abstract void onRoutesReady(HashMap routes);
}
