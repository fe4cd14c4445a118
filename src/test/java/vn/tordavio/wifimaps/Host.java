/*
 * Test support shared by the Robolectric tests. start clears the app's static singletons and
 * mounts external storage before each test; launch also places the device beside the seed spots
 * and builds StartActivity. The remaining methods find markers, tap the map and wait. Robolectric
 * runs the main looper only when asked, so every wait goes through waitFor, which advances it in
 * steps against a real-time deadline while the app's background threads work. Only the last
 * launched activity is kept, and the next start pauses and stops it.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixmeno.lib.adv.AdData;
import com.ixmeno.server.StandInServers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import vn.tordavio.wifimaps.database.GeoCache;
import vn.tordavio.wifimaps.database.LastReviewCache;
import vn.tordavio.wifimaps.database.MyReviewCache;
import vn.tordavio.wifimaps.database.ReviewCacheStore;
import vn.tordavio.wifimaps.database.SpotCache;
import vn.tordavio.wifimaps.database.WifiReviewStore;
import vn.tordavio.wifimaps.map.CommonPrefs;
import vn.tordavio.wifimaps.map.MarkerIconFactory;
import vn.tordavio.wifimaps.map.PhotoDiskCache;

/**
 * The host's part, for the launcher and the tests: the stand-in servers, a mounted card, the
 * device's location, and the main looper run while the app's threads work.
 */
final class Host {
    /** Beside the seed spot hn01 in central Hanoi. */
    static final double LAT = 21.0288, LNG = 105.8525;

    /** Each test has a new application: the stores, caches and receivers that the app keeps in statics start again. */
    static StandInServers start() throws Exception {
        // A running map keeps its refresh loop on AsyncTask's serial executor, which a new map's waits behind:
        // pausing the screen ends it. Its window is left, as it may belong to an earlier test's looper.
        if (launched != null && !launched.get().isDestroyed()) {
            launched.pause().stop();
        }
        launched = null;
        // Each pair is a class and one of its static fields; setting them to null makes the next
        // use build a new instance for the current application. The fields are looked up by name,
        // so a rename in any of these classes makes every test fail here.
        Object[][] statics = {{GeoCache.class, "instance"}, {LastReviewCache.class, "instance"},
                {MyReviewCache.class, "instance"}, {ReviewCacheStore.class, "instance"},
                {WifiReviewStore.class, "instance"}, {SpotCache.class, "instance"},
                {CommonPrefs.class, "instance"}, {MarkerIconFactory.class, "instance"},
                {PhotoDiskCache.class, "cacheDir"}, {AdData.class, "cacheDir"},
                {LocalBroadcastManager.class, "mInstance"}};
        for (Object[] field : statics) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives back the running servers, so callers can set placements or read reviews.
        return StandInServers.start();
    }

    /** The app's screen that launch started last; the next start closes it. */
    private static ActivityController<StartActivity> launched;

    /** Starts the app at the device location near the seed spots and waits until its map shows them. */
    static ActivityController<StartActivity> launch(Intent intent) throws Exception {
        start();
        setLocation(LAT, LNG);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
        // launched is set before the wait, so even a launch that fails the wait is paused by the
        // next start.
        launched = controller;
        final StartActivity activity = controller.get();
        // setup has taken the activity through resume; the map then needs at least one marker
        // within 10 seconds, or the test fails with a message.
        if (!waitFor(() -> map(activity) != null && !map(activity).markers.isEmpty(), 10000)) {
            throw new AssertionError("the map shows no spots");
        }
        return controller;
    }

    /** The marker titled with the point key, or null. */
    static Marker marker(GoogleMap map, String key) {
        for (Marker marker : map.markers) {
            if (key.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** A finger's tap on the map's view, the given pixels above the position's place. */
    static void tap(StartActivity activity, LatLng position, int above) {
        // toScreenLocation gives the position's pixel; subtracting above moves the tap up, for
        // example 40 pixels onto the icon instead of its foot.
        Point point = map(activity).getProjection().toScreenLocation(position);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and then up at the same pixel with time 0 make a tap, not a drag.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point.x, point.y - above, 0));
        }
    }

    /** Taps near the top of the spot's marker icon (above the neighbours drawn over its foot) and waits for its point panel. */
    static void select(StartActivity activity, String key) throws Exception {
        GoogleMap map = map(activity);
        assertTrue(waitFor(() -> marker(map, key) != null, 15000));
        tap(activity, marker(map, key).getPosition(), 40);
        assertTrue(waitFor(() -> activity.findViewById(R.id.btn_reviews) != null
                && activity.findViewById(R.id.btn_reviews).isShown(), 15000));
        assertEquals(key, activity.getPoint().getKey());
    }

    static void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so the app finds the location whichever provider it
        // reads; the fix is stamped with the current time.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** The map of the activity's map screen, or null before it exists. */
    static GoogleMap map(StartActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        return fragment == null ? null : fragment.getMap();
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
    static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Real time, not looper time, bounds the wait: each round advances the looper 50 ms,
        // checks, then sleeps 20 ms for the background threads, so 10000 ms allows roughly 140
        // rounds. On timeout it returns false instead of throwing, and callers assert.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
