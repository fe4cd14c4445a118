/*
 * Starts route requests on a new background thread and builds the Directions API request URL for
 * each travel mode.
 */
package vn.tordavio.wifimaps.route;

import java.util.Locale;

public class DirectionsApi {
    /**
     * Indexed by TravelMode ordinal, so order must match the enum: R_CAR gives driving, R_WALK
     * gives walking.
     */
    private static String[] modes = {"driving", "walking", "transit"};


    public static void requestRoutes(double lat1, double lng1, double lat2, double lng2, RouteCallback routeCallback) {
        new Thread(new RouteTask(lat1, lng1, lat2, lng2, routeCallback)).start();
    }

    static String buildUrl(double lat1, double lng1, double lat2, double lng2, TravelMode travelMode) {
        // The host can be overridden with the maps.api.url system property. The language comes
        // from the default locale.
        String url = System.getProperty("maps.api.url", "https://maps.googleapis.com") + "/maps/api/directions/json?" + "origin=" + lat1 + "," + lng1 + "&destination=" + lat2 + "," + lng2 + "&sensor=true&mode=" + modes[travelMode.ordinal()] + "&language=" + Locale.getDefault().getLanguage();
        return url;
    }
}
