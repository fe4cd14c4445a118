package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.tordavio.wifimaps.database.MyReviewCache;
import vn.tordavio.wifimaps.map.FilterMode;
import vn.tordavio.wifimaps.map.GeoTiles;
import vn.tordavio.wifimaps.map.SquareData;
import vn.tordavio.wifimaps.map.SquareRepository;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.Review;

/** The caches the map and review jobs rest on give back what was stored in them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @Test
    public void geoCacheGivesBackTheFetchedSquare() throws Exception {
        HashSet<String> keys = new HashSet<String>();
        keys.add("15:" + GeoTiles.lonToTileX(Host.LNG, 15) + ":" + GeoTiles.latToTileY(Host.LAT, 15));
        SquareRepository repository = new SquareRepository(app);
        SquareData[] fetched = repository.fetchFromServer(keys, FilterMode.SM_ALL.getFlags());
        SquareData[] cached = repository.loadFromCache(keys, FilterMode.SM_ALL.ordinal());
        assertEquals(1, cached.length);
        assertEquals(fetched[0].toJson(), cached[0].toJson());
    }

    /** A point refreshed from the server is kept in the last-review cache, and the next refresh needs no server. */
    @Test
    public void refreshedPointComesBackFromLastReviewCache() throws Exception {
        SquareRepository repository = new SquareRepository(app);
        String json = "{\"key\":\"hn01\",\"type\":0,\"lat\":21.0288,\"lng\":105.8525,\"level\":2,\"kind\":0}";
        MapPoint served = repository.refreshPoint(new MapPoint(new JSONObject(json)));
        assertFalse(served.needsRefresh());
        assertEquals(served.profile.type, served.network.kind);
        String url = System.getProperty("ixmeno.server.url");
        System.setProperty("ixmeno.server.url", "http://127.0.0.1:9");
        try {
            MapPoint cached = repository.refreshPoint(new MapPoint(new JSONObject(json)));
            assertEquals(served.toJson().toString(), cached.toJson().toString());
        } finally {
            System.setProperty("ixmeno.server.url", url);
        }
    }

    @Test
    public void myReviewCacheKeepsOnlyANewerCopy() throws Exception {
        app.getSharedPreferences("ixmeno_simple_data_common", 0).edit().putLong("nUid", 7).commit();
        MyReviewCache cache = MyReviewCache.getInstance(app);
        String json = "{\"point\":{\"id\":\"hn02\",\"kind\":5},\"author\":7,";
        cache.saveReview(new Review(new JSONObject(json + "\"ts\":2000,\"text\":\"second\"}")));
        cache.saveReview(new Review(new JSONObject(json + "\"ts\":1000,\"text\":\"first\"}")));
        assertEquals("second", cache.loadReview("hn02").getText());
        cache.saveReview(new Review(new JSONObject(json + "\"ts\":3000,\"text\":\"third\"}")));
        assertEquals("third", cache.loadReview("hn02").getText());
    }
}
