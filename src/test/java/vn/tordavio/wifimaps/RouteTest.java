/*
 * Checks the route feature on the map. With no last known location from either provider, the route
 * button does nothing visible. After Host.setLocation, two polylines appear, car first and then
 * walk, each with its colour and a distance and time label, running from the device location to
 * the spot. Clearing removes the lines and the route frame, and the spot's name shows again.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routes from the device's location to the selected spot, and clearing them. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Test
    public void routeToSelectedSpotThenClear() throws Exception {
        final StartActivity activity = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        final GoogleMap map = Host.map(activity);
        Host.select(activity, "hn04");
        // The spot's position is read from its marker, so the route's end is compared with what
        // the map shows.
        LatLng spot = Host.marker(map, "hn04").getPosition();
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.btn_route).getVisibility() == View.VISIBLE, 15000));

        // Without a device location nothing is requested: the route frame stays hidden.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are emptied, so the activity has no location to route
        // from.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        activity.findViewById(R.id.btn_route).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.frame_route).getVisibility());

        Host.setLocation(Host.LAT, Host.LNG);
        activity.findViewById(R.id.btn_route).performClick();
        // Index 0 is the car route and index 1 the walk route, matching the order of colors and
        // texts below.
        assertTrue(Host.waitFor(() -> map.polylines.size() == 2, 20000));
        int[] colors = {activity.getResources().getColor(R.color.route_car),
                activity.getResources().getColor(R.color.route_walk)};
        int[] texts = {R.id.tv_route_car, R.id.tv_route_walk};
        for (int i = 0; i < 2; i++) {
            Polyline line = map.polylines.get(i);
            assertEquals(colors[i], line.color);
            // Each line must start at the device location and end at the spot, within 1e-5
            // degrees.
            assertEquals(Host.LAT, line.points.get(0).latitude, 1e-5);
            assertEquals(Host.LNG, line.points.get(0).longitude, 1e-5);
            assertEquals(spot.latitude, line.points.get(line.points.size() - 1).latitude, 1e-5);
            assertEquals(spot.longitude, line.points.get(line.points.size() - 1).longitude, 1e-5);
            TextView text = (TextView) activity.findViewById(texts[i]);
            // A label such as "1.2 km\n15 min" or "800 m\n9 min" matches the pattern.
            assertTrue(text.getText().toString(), text.isShown()
                    && text.getText().toString().matches("[\\d.]+ k?m\n\\d+ min"));
        }

        activity.findViewById(R.id.btn_clear_routes).performClick();
        // The lines are gone right after the click, with no wait.
        assertTrue(map.polylines.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_route).getVisibility());
        // Clearing the route brings the selected spot's name back into view.
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.tv_point_name).isShown(), 15000));
    }
}
