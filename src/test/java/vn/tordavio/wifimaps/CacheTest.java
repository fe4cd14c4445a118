/*
 * Robolectric tests of the local databases, each starting from Host.start, which clears the
 * stores' singletons, so getInstance builds a store on this test's application. Reviews are built
 * from JSON, so each test controls the point id and the ts value that decides which copy is newer.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.tordavio.wifimaps.database.MyReviewCache;
import vn.tordavio.wifimaps.database.WifiReviewStore;
import vn.tordavio.wifimaps.review.Review;

/** The local databases: the my-review cache keeps the newest copy of a review, files age out, versions change. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @Test
    public void myReviewCacheKeepsOnlyANewerCopy() throws Exception {
        // nUid is set to 7, the author of the reviews below.
        app.getSharedPreferences("ixmeno_simple_data_common", 0).edit().putLong("nUid", 7).commit();
        MyReviewCache cache = MyReviewCache.getInstance(app);
        String json = "{\"point\":{\"id\":\"hn02\",\"kind\":5},\"author\":7,";
        cache.saveReview(new Review(new JSONObject(json + "\"ts\":2000,\"text\":\"second\"}")));
        // ts 1000 is older than the stored 2000, so this save leaves "second" in place; ts 3000
        // then replaces it.
        cache.saveReview(new Review(new JSONObject(json + "\"ts\":1000,\"text\":\"first\"}")));
        assertEquals("second", cache.loadReview("hn02").getText());
        cache.saveReview(new Review(new JSONObject(json + "\"ts\":3000,\"text\":\"third\"}")));
        assertEquals("third", cache.loadReview("hn02").getText());
    }

    /** Reopening keeps a database written today and empties one last written two days ago. */
    @Test
    public void reopeningEmptiesOnlyADatabaseOlderThanADay() throws Exception {
        MyReviewCache cache = MyReviewCache.getInstance(app);
        cache.saveReview(new Review(new JSONObject("{\"point\":{\"id\":\"hn03\",\"kind\":5},\"author\":7,\"ts\":1000,\"text\":\"kept\"}")));
        assertEquals("kept", cache.open().loadReview("hn03").getText());
        // Backdating the database file by two days makes the next open empty it; open returns the
        // cache, so the chained loadReview reads after reopening.
        assertTrue(app.getDatabasePath("ixmeno_wifi_myreview_cache.db")
                .setLastModified(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS));
        assertNull(cache.open().loadReview("hn03"));
    }

    /** A review store whose file holds another version is rebuilt on open. */
    @Test
    public void reviewStoreOpensAfterAVersionChange() throws Exception {
        WifiReviewStore store = new WifiReviewStore(app).openDatabase();
        // The version is rewritten through a separate connection, so the store's next openDatabase
        // finds a version other than its own and must still end up loaded.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("wifi_reviews.db").getPath(), null, 0);
        db.setVersion(2);
        db.close();
        assertTrue(store.openDatabase().isLoaded());
    }
}
