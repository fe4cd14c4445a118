// Stand-in for the directions server: one straight route from origin to destination, its distance
// from the two points and its duration from the travel mode's speed.
package com.ixmeno.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DirectionsServer {

    private static final int LINE_POINTS = 4;

    void serve(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = StandInServers.query(exchange);
        String[] from = query.get("origin").split(",");
        String[] to = query.get("destination").split(",");
        double lat1 = Double.parseDouble(from[0]);
        double lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]);
        double lng2 = Double.parseDouble(to[1]);

        double meters = distance(lat1, lng1, lat2, lng2);
        double kmPerHour = "walking".equals(query.get("mode")) ? 5 : "transit".equals(query.get("mode")) ? 20 : 40;
        long seconds = Math.round(meters / (kmPerHour / 3.6));

        StringBuilder line = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i < LINE_POINTS; i++) {
            long lat = Math.round((lat1 + (lat2 - lat1) * i / (LINE_POINTS - 1)) * 1e5);
            long lng = Math.round((lng1 + (lng2 - lng1) * i / (LINE_POINTS - 1)) * 1e5);
            encode(lat - lastLat, line);
            encode(lng - lastLng, line);
            lastLat = lat;
            lastLng = lng;
        }

        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", Math.round(meters)).put("text", distanceText(meters)))
                .put("duration", new JSONObject().put("value", seconds).put("text", durationText(seconds)))
                .put("end_address", query.get("destination"));
        JSONObject bounds = new JSONObject()
                .put("northeast", new JSONObject().put("lat", Math.max(lat1, lat2)).put("lng", Math.max(lng1, lng2)))
                .put("southwest", new JSONObject().put("lat", Math.min(lat1, lat2)).put("lng", Math.min(lng1, lng2)));
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", line.toString()))
                .put("bounds", bounds);
        JSONObject body = new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
        StandInServers.reply(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Appends one value in the encoded polyline format: sign in the low bit, 5-bit chunks plus 63. */
    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String distanceText(double meters) {
        return meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return minutes < 60 ? minutes + " min" : minutes / 60 + " h " + minutes % 60 + " min";
    }
}
