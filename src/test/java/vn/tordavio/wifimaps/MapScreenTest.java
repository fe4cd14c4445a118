package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.ixmeno.server.StandInServers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import vn.tordavio.wifimaps.database.GeoCache;
import vn.tordavio.wifimaps.database.LastReviewCache;
import vn.tordavio.wifimaps.map.GeoTiles;
import vn.tordavio.wifimaps.ui.MenuPopupWindow;

/** The map screen's jobs, run from the app's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /** The visible squares' spots come from the server, are cached, and come from the cache when the server is gone; squares whose fetch failed load once it is back. */
    @Test
    public void mapShowsSpotsFromServerThenFromCache() throws Exception {
        ActivityController<StartActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
        final StartActivity first = controller.get();
        assertTrue(Host.waitFor(() -> Host.marker(Host.map(first), "hn01") != null, 10000));
        HashSet<String> squares = new HashSet<String>();
        // The square key is zoom, tile x and tile y joined by colons, here at zoom 15 for the
        // device position; the first load must have cached exactly that one square.
        squares.add("15:" + GeoTiles.lonToTileX(Host.LNG, 15) + ":" + GeoTiles.latToTileY(Host.LAT, 15));
        Cursor cached = GeoCache.getInstance(first).querySquares(squares, 0);
        assertEquals(1, cached.getCount());
        cached.close();

        // A running map keeps its refresh loop on AsyncTask's serial executor, which the next map's waits behind.
        controller.pause().stop().destroy();
        String url = System.getProperty("ixmeno.server.url");
        System.setProperty("ixmeno.server.url", "http://127.0.0.1:9");
        // Built directly rather than through Host.launch, which would run start again.
        ActivityController<StartActivity> offline = Robolectric.buildActivity(StartActivity.class).setup();
        try {
            final StartActivity second = offline.get();
            // With no server, hn01 can come only from the cache written by the first run.
            assertTrue(Host.waitFor(() -> Host.map(second) != null
                    && Host.marker(Host.map(second), "hn01") != null, 10000));
            // Zoom 13's squares were never cached: their markers go, and the fetch fails a moment later.
            Host.map(second).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Host.LAT, Host.LNG), 13f));
            assertTrue(Host.waitFor(() -> Host.map(second).markers.isEmpty(), 10000));
            // A condition that is never true just runs the looper for 1.5 seconds, so the failed
            // fetch ends before the URL is restored.
            Host.waitFor(() -> false, 1500);
            System.setProperty("ixmeno.server.url", url);
            // A small shift gives the map a new camera change, so the squares whose fetch failed
            // are asked for again now that the server answers.
            Host.map(second).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Host.LAT + 0.001, Host.LNG), 13f));
            assertTrue(Host.waitFor(() -> Host.marker(Host.map(second), "") != null, 15000));
        } finally {
            System.setProperty("ixmeno.server.url", url);
            offline.pause().stop().destroy();
        }
    }

    /** The zoom buttons change the camera zoom by one. */
    @Test
    public void zoomButtonsChangeTheZoomByOne() throws Exception {
        StartActivity activity = launch();
        GoogleMap map = Host.map(activity);
        float zoom = map.getCameraPosition().zoom;
        // One plus from z gives z + 1, and two minuses then give z − 1; zero tolerance holds
        // because each click moves by a whole step.
        activity.findViewById(R.id.btn_scale_plus).performClick();
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0f);
        activity.findViewById(R.id.btn_scale_minus).performClick();
        activity.findViewById(R.id.btn_scale_minus).performClick();
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0f);
    }

    /** The filter popup marks the current mode; choosing "Spots with reviews" keeps it and reloads the squares under its flags. */
    @Test
    public void filterPopupReloadsTheSquaresUnderTheChosenMode() throws Exception {
        final StartActivity activity = launch();
        final StandInServers servers = StandInServers.start();
        final GoogleMap map = Host.map(activity);
        // Waiting for hn03 makes sure the first squares have loaded before the mode changes.
        assertTrue(Host.waitFor(() -> Host.marker(map, "hn03") != null, 15000));
        actionBar(activity).getMenu().performIdentifierAction(R.id.action_filter, 0);
        final String[] modes = activity.getResources().getStringArray(R.array.point_show_modes);
        // The popup's rows appear later, so the wait polls until the list shows one row per mode
        // string.
        assertTrue(Host.waitFor(() -> ((ListView) popup().getContentView()).getChildCount() == modes.length, 15000));
        ListView list = (ListView) popup().getContentView();
        for (int i = 0; i < modes.length; i++) {
            assertEquals(modes[i], ((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
            // Only row 0, the current mode at start, shows its selection mark.
            assertEquals(i == 0, list.getChildAt(i).findViewById(R.id.imgSelection).getVisibility() == View.VISIBLE);
        }
        // Choosing row 1 stores the mode as the string "1" in the default preferences.
        list.getChildAt(1).performClick();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("com.ixmeno.wifi.preference.point_show_mode", null));
        // Passes only once every marker's point has at least one review on the server and hn01 is
        // shown again, that is, once the squares have reloaded under the new mode.
        assertTrue(Host.waitFor(() -> {
            for (Marker marker : map.markers) {
                if (servers.getReviews(marker.getTitle()).isEmpty()) {
                    return false;
                }
            }
            return Host.marker(map, "hn01") != null;
        }, 15000));
    }

    /** One hit moves there with the search marker, several open the pick list, none and a geocoder failure toast. */
    @Test
    @Config(shadows = ShadowSearchGeocoder.class)
    public void searchMovesToTheAddressOrSaysWhy() throws Exception {
        final StartActivity activity = launch();
        final GoogleMap map = Host.map(activity);
        final LatLng lake = new LatLng(21.0287, 105.8524), station = new LatLng(21.0245, 105.8415);
        // found is static, so each step sets it before its search; null makes the shadow throw.
        ShadowSearchGeocoder.found = Arrays.asList(address("Hoan Kiem Lake", lake));
        search(activity, "hoan kiem");
        assertTrue(Host.waitFor(() -> lake.equals(map.getCameraPosition().target), 15000));
        // The search marker is the one with a snippet; the loop keeps the last such marker.
        Marker pin = null;
        for (Marker marker : map.markers) {
            pin = marker.snippet != null ? marker : pin;
        }
        assertEquals("Hoan Kiem Lake", pin.snippet);
        assertEquals(lake, pin.getPosition());
        // The pin's icon must match the pin_findlocation drawable pixel for pixel.
        assertTrue(pin.icon.getBitmap(activity.getResources()).sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.pin_findlocation)));

        ShadowSearchGeocoder.found = Arrays.asList(address("Hoan Kiem Lake", lake), address("Hanoi Station", station));
        search(activity, "hanoi");
        // Two hits open a MenuPopupWindow with one row per address, and a click on row 1 moves the
        // camera to the second address at once.
        assertTrue(Host.waitFor(() -> popup() instanceof MenuPopupWindow, 15000));
        ViewGroup items = (ViewGroup) popup().getContentView().findViewById(R.id.list);
        assertEquals(2, items.getChildCount());
        items.getChildAt(1).performClick();
        assertEquals(station, map.getCameraPosition().target);

        // An empty list gives the no-result toast, while the null set further down makes the
        // shadow throw an IOException, which gives the restart toast.
        ShadowSearchGeocoder.found = new ArrayList<Address>();
        search(activity, "nowhere");
        assertTrue(Host.waitFor(() -> activity.getString(R.string.map_search_noresult).equals(ShadowToast.getTextOfLatestToast()), 15000));
        ShadowSearchGeocoder.found = null;
        search(activity, "anything");
        assertTrue(Host.waitFor(() -> activity.getString(R.string.map_search_torestart).equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    /** A marker tap selects its point and the panel shows it refreshed; a shared marker cycles; a map tap clears; a bubble zooms in. */
    @Test
    public void markerTapsSelectCycleAndZoomIn() throws Exception {
        final StartActivity activity = launch();
        final GoogleMap map = Host.map(activity);
        assertTrue(Host.waitFor(() -> Host.marker(map, "hn01") != null && Host.marker(map, "hn05") != null, 15000));
        Host.select(activity, "hn01");
        assertEquals("hn01", activity.selectedPoint.getKey());
        final TextView name = (TextView) activity.findViewById(R.id.tv_point_name);
        // The name comes with the panel's refresh, so the test waits for the server's name; the
        // review shown must be one of the server's texts for hn01, and the last review must then
        // be cached.
        assertTrue(Host.waitFor(() -> "Lakeside Cafe".equals(name.getText().toString()) && name.isShown(), 15000));
        String review = ((TextView) activity.findViewById(R.id.tv_point_review)).getText().toString();
        assertTrue(review, review.length() > 0 && reviewTexts(StandInServers.start(), "hn01").contains(review));
        assertEquals("Lakeside Cafe", LastReviewCache.getInstance(activity).loadLastReview("hn01").profile.name);

        LatLngBounds region = map.getProjection().getVisibleRegion().latLngBounds;
        // A tap 2 pixels above the visible region's south-east corner hits no marker, which clears
        // the selection.
        Host.tap(activity, new LatLng(region.southwest.latitude, region.northeast.longitude), 2);
        assertNull(activity.selectedPoint);
        assertTrue(Host.waitFor(() -> !name.isShown(), 15000));

        LatLng plaza = Host.marker(map, "hn05").getPosition();
        HashSet<String> cycled = new HashSet<String>();
        // hn05, hn06 and hn07 share one marker place, so three taps there must select each of them
        // once.
        for (int i = 0; i < 3; i++) {
            Host.tap(activity, plaza, 40);
            cycled.add(activity.selectedPoint.getKey());
        }
        assertEquals(new HashSet<String>(Arrays.asList("hn05", "hn06", "hn07")), cycled);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Host.LAT, Host.LNG), 13f));
        assertTrue(Host.waitFor(() -> Host.marker(map, "") != null, 15000));
        // At zoom 13 the spots are gathered into bubbles titled with an empty string; a tap right
        // on one zooms from 13 to 14.
        Host.tap(activity, Host.marker(map, "").getPosition(), 0);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
    }

    private static StartActivity launch() throws Exception {
        return Host.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    private static Toolbar actionBar(StartActivity activity) {
        // The toolbar is found by the appcompat action bar id; its menu holds the filter and
        // search actions.
        return (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    private static PopupWindow popup() {
        // The popup shown last anywhere in the application, as tracked by Robolectric's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void search(StartActivity activity, String query) {
        MenuItem item = actionBar(activity).getMenu().findItem(R.id.action_search);
        // The SearchView exists only once the item is expanded; setQuery with true also submits
        // the query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    private static Address address(String line, LatLng position) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(position.latitude);
        address.setLongitude(position.longitude);
        return address;
    }

    private static HashSet<String> reviewTexts(StandInServers servers, String pointId) {
        HashSet<String> texts = new HashSet<String>();
        for (JSONObject review : servers.getReviews(pointId)) {
            texts.add(review.optString("text"));
        }
        return texts;
    }

    /** The host's geocoder for the address search: Robolectric's answers only the listener overloads; this one answers the app's call from the test's data, null failing. */
    @Implements(Geocoder.class)
    public static class ShadowSearchGeocoder {
        /**
         * Set by the test before each search; null stands for a failing geocoder.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            if (found == null) {
                throw new IOException("geocoder unavailable");
            }
            return found;
        }
    }
}
