package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.tordavio.wifimaps.database.GeoCache;
import vn.tordavio.wifimaps.map.GeoTiles;

/** The map screen's jobs, run from the app's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /** J1: the visible squares' spots come from the server, are cached, and come from the cache when the server is gone. */
    @Test
    public void mapShowsSpotsFromServerThenFromCache() throws Exception {
        ActivityController<StartActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
        final StartActivity first = controller.get();
        assertTrue(Host.waitFor(() -> Host.marker(Host.map(first), "hn01") != null, 10000));
        HashSet<String> squares = new HashSet<String>();
        squares.add("15:" + GeoTiles.lonToTileX(Host.LNG, 15) + ":" + GeoTiles.latToTileY(Host.LAT, 15));
        Cursor cached = GeoCache.getInstance(first).querySquares(squares, 0);
        assertEquals(1, cached.getCount());
        cached.close();

        controller.pause().stop().destroy();
        System.setProperty("ixmeno.server.url", "http://127.0.0.1:9");
        try {
            ActivityController<StartActivity> again = Robolectric.buildActivity(StartActivity.class).setup();
            final StartActivity second = again.get();
            assertTrue(Host.waitFor(() -> Host.map(second) != null
                    && Host.marker(Host.map(second), "hn01") != null, 10000));
            // A running activity would keep its square loader busy in the next test's sandbox.
            again.pause().stop().destroy();
        } finally {
            Host.start();
        }
    }
}
