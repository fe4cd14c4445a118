package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.tordavio.wifimaps.database.MyReviewCache;
import vn.tordavio.wifimaps.review.Review;

/** The my-review cache keeps the newest copy of a review. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Host.start();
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
