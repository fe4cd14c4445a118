/*
 * Serves cached network reviews to the map through MapDataSource, backed by a SQLite table of
 * review JSON rows. saveReview flattens a Review into its key, network id, JSON text and timestamp
 * and writes it with INSERT OR REPLACE. getReviewsFor reads back every row for one network, newest
 * first, and rebuilds the Review objects. getCount and isLoaded report on the table and on the
 * helper's state, and reopen reloads the helper on the same shared instance.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.common.MapDataSource;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.review.Review;

public class ReviewCacheStore implements MapDataSource {

    /**
     * Created by getInstance on the context it is given and reused afterwards.
     */
    private static ReviewCacheStore instance = null;

    /**
     * Reloads the helper and returns this same instance rather than a new one.
     */
    @Override
    public MapDataSource reopen() {

        return openDatabase();
    }

    public static ReviewCacheStore getInstance(Context context) {
        if(null == instance) {
            instance = new ReviewCacheStore(context).openDatabase();
        }
        return instance;
    }

    private Context context;
    private ReviewCacheDbHelper helper;

    public ReviewCacheStore(Context context) {
        this.context = context;
        helper = new ReviewCacheDbHelper(this.context, "ixmeno_wifi_review_cache.db", null, 4);
    }

    public ReviewCacheStore openDatabase() {
        helper.reload();
        return this;
    }

    @Override
    public boolean isLoaded() {
        return helper.getConnectionState() == 0;
    }

    /**
     * Returns -1 when no database is available or the query throws, otherwise the number of rows.
     * Only the id column is fetched because only the row count is used.
     */
    @Override
    public int getCount() {

        int count = -1;
        SQLiteDatabase dbRead = helper.getWritableDatabase();
        if (dbRead == null) {
        } else {
            try {
                Cursor cursor = dbRead.query("table_review_cache", new String[]{"id"}, null, null, null, null, null);
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                Logger.logError("Database Exception: "+e.getMessage());
            }
        }
        return count;
    }

    /**
     * Returns null when no database is available and an empty array when the network has no rows.
     * The array is sized from the cursor's row count and filled by timestamp, highest first. A row
     * whose JSON fails to parse leaves a null entry at its position.
     */
    @Override
    public Review[] getReviewsFor(String netId) {
        Review[] reviews = null;
        String selectQuery = "net_id = ?";
        String[] selectArgs = new String[]{String.valueOf(netId)};
        SQLiteDatabase dbRead = helper.getWritableDatabase();
        if (dbRead != null) {
            // query the reviews for net id
            Cursor cursor = dbRead.query("table_review_cache", null, selectQuery, selectArgs, null, null, "timestamp DESC");
            reviews = new Review[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int indexOfData = cursor.getColumnIndex("data");
                int indexOfTimeStamp = cursor.getColumnIndex("timestamp");
                int i = 0;
                do {
                    String reviewJson = cursor.getString(indexOfData);
                    try {
                        reviews[i] = new Review(new JSONObject(reviewJson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.logDebug("DB LOAD REVIEW: ["+reviews[i]+"] TS: "+cursor.getLong(indexOfTimeStamp));
                    // i advances even after a parse failure, so each row keeps its own slot and
                    // the index never passes the array length.
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return reviews;
    }

    /**
     * The review key becomes the primary key, so saving a review with the same key replaces its
     * earlier row with no timestamp check.
     */
    public void saveReview(Review review) {
        insertReview(review.getKey(), review.getNetId(), review.toJson().toString(), review.getTimestamp());
    }

    /**
     * Write failures are logged and dropped, and the caller gets no result.
     */
    private void insertReview(String id, String netId, String json, long timestamp) {
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        if (dbWrite != null) {
            String sql = null;
            try {
                sql = "INSERT OR REPLACE INTO table_review_cache (id, net_id, data, timestamp" +
                        ") VALUES (?, ?, ?, ?)";
                dbWrite.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(netId), json, timestamp});

            } catch (Exception e) {
                Logger.logError("Database Exception:" + e.getMessage());
            }
        }

    }
}
