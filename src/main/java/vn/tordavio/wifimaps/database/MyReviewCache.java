/*
 * Stores the current user's own reviews as JSON rows in SQLite, under an id made of the user id
 * and the review key joined by a colon. saveReview first reads the stored row through loadReview
 * and writes only when the new review has a later timestamp. For that check to work, loadReview
 * and saveReview must build the id the same way. The user id is read from CommonPrefs once, when
 * the instance is built.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.map.CommonPrefs;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.review.Review;

public class MyReviewCache {

    private static MyReviewCache instance = null;

    public static MyReviewCache getInstance(Context context) {
        if(null == instance) {
            instance = new MyReviewCache(context.getApplicationContext()).open();
        }
        return instance;
    }

    private Context context;
    /**
     * Read once in the constructor, so the shared instance keeps this value and a later change in
     * CommonPrefs does not change which rows it reads or writes.
     */
    private long userId;
    private MyReviewDbHelper helper;

    public MyReviewCache(Context context) {
        this.context = context;
        helper = new MyReviewDbHelper(this.context, "ixmeno_wifi_myreview_cache.db", null, 2);
        userId = CommonPrefs.getInstance(context).getUid();
    }

    public MyReviewCache open() {
        helper.reload();
        return this;
    }

    /**
     * True only when the helper reports connection state 0.
     */
    public boolean isLoaded() {
        return helper.getConnectionState() == 0;
    }

    public Review loadReview(String reviewKey) {
        Review review = null;
        String selectQuery = "id = ?";
        // For user 42 and key n7 this looks up the row with id 42:n7.
        String[] selectArgs = new String[]{userId + ":" + reviewKey};
        SQLiteDatabase dbRead = helper.getWritableDatabase();
        if (dbRead != null) {
            // query the review

            Cursor cursor = dbRead.query("table_review_cache", null, selectQuery, selectArgs, null, null, null);
            String reviewJson = null;
            if (cursor.moveToFirst()) {
                int indexOfData = cursor.getColumnIndex("data");
                reviewJson = cursor.getString(indexOfData);
                Logger.logDebug("FOUND SAVED:"+reviewJson);
            }
            cursor.close();
            if (!TextUtils.isEmpty(reviewJson)) {
                try {
                    review = new Review(new JSONObject(reviewJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return review;
    }

    public void saveReview(Review review) {

        // Skip if a saved copy is at least as new
        Review existing = loadReview(review.getNetId());
        // Equal timestamps skip the write: with 100 stored, a new review at 100 is dropped and one
        // at 101 replaces the row.
        if(existing != null && existing.getTimestamp() >= review.getTimestamp()) return;

        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        if (dbWrite != null) {
            String sql = null;
            try {
                // is_send is stored as 1 or 0 from isSent().
                int isSend = review.isSent() ? 1 : 0;
                sql = "INSERT OR REPLACE INTO table_review_cache (id, net_id, data, timestamp, is_send" +
                    ") VALUES (?, ?, ?, ?, ?)";
                // net_id is stored apart from the user-scoped id. The timestamp column takes the
                // review's own timestamp rather than the save time. Exceptions are logged and
                // dropped.
                dbWrite.execSQL(sql, new Object[]{userId + ":" + review.getNetId(), String.valueOf(review.getNetId()),
                    review.toJson().toString(), review.getTimestamp(), isSend});

            } catch (Exception e) {
                Logger.logError("Database Exception:" + e.getMessage());
            }
        }
    }

}
