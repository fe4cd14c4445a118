/*
 * Builds a route from a Directions API JSON response: its status, the first leg's distance,
 * duration and end address texts, the decoded overview polyline points, and the map bounds. Only
 * the first route is read. With no routes, points stays empty and bounds stays null. A
 * JSONException stops parsing at that step and is only printed, so later fields keep their
 * defaults.
 */
package vn.tordavio.wifimaps.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route {
  private List<LatLng> points;
  private String distance = "";
  private String duration = "";
  private String endAddress = "";
  private String status;
  private LatLngBounds bounds;

  public Route(JSONObject jResponse) {
    points = new ArrayList<LatLng>();

    // optString gives an empty string when status is absent, so no exception is thrown here.
    status = jResponse.optString("status");
    try {
      JSONArray jRoutes = jResponse.getJSONArray("routes");

      /** Only the first route is used */
      if (jRoutes.length() > 0) {
        JSONObject jRoute = jRoutes.getJSONObject(0);

        JSONArray jLegs = jRoute.getJSONArray("legs");

        /** Only the first leg is read */
        if (jLegs.length() > 0) {
          // Each leg field is read in its own try, so one missing field leaves only that string
          // empty.
          try {
            distance = jLegs.getJSONObject(0).getJSONObject("distance").optString("text");
          } catch (Exception e) {
          }

          try {
            duration = jLegs.getJSONObject(0).getJSONObject("duration").optString("text");
          } catch (Exception e) {
          }
          try {
            endAddress = jLegs.getJSONObject(0).optString("end_address");
          } catch (Exception e) {
          }
        }

        /** Traversing all points */
        points.addAll(PolylineDecoder.decode(jRoute
                .getJSONObject("overview_polyline")
                .optString("points")));

        JSONObject jbounds = jRoute.getJSONObject("bounds");
        JSONObject jnortheast = jbounds.getJSONObject("northeast");
        JSONObject jsouthwest = jbounds.getJSONObject("southwest");
        // LatLngBounds takes the southwest corner first, then the northeast.
        bounds = new LatLngBounds(new LatLng(jsouthwest.getDouble("lat"), jsouthwest.getDouble("lng")),
                new LatLng(jnortheast.getDouble("lat"), jnortheast.getDouble("lng")));
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public List<LatLng> getPoints() {
    return points;
  }

  public String getDistance() {
    return distance;
  }

  public String getDuration() {
    return duration;
  }

}
