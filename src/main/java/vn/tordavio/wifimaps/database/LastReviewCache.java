/*
 * Keeps one saved MapPoint per key in a small SQLite table, stored as JSON text with the time it
 * was saved. saveLastReview writes the point under its key and replaces any earlier copy.
 * loadLastReview reads the row back and rebuilds the MapPoint from its JSON. getInstance builds a
 * single instance on the application context and opens the helper before returning it.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.map.Clock;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.review.MapPoint;

public class LastReviewCache {

    private static LastReviewCache instance = null;

    public static LastReviewCache getInstance(Context context) {
        if(null == instance) {
            instance = new LastReviewCache(context.getApplicationContext()).open();
        }
        return instance;
    }

    private Context context;
    private LastReviewDbHelper helper;

    public LastReviewCache(Context context) {
        this.context = context;
        helper = new LastReviewDbHelper(this.context, "ixmeno_wifi_lastreview_cache.db", null, 1);
    }

    public LastReviewCache open() {
        helper.reload();
        return this;
    }

    /**
     * Returns null when no database is available, when no row has this id, when the data column is
     * null or empty, or when the stored JSON fails to parse; parse errors are only printed.
     */
    public MapPoint loadLastReview(String point) {
        MapPoint lastTalk = null;
        String selectQuery = "id = ?";
        String[] selectArgs = new String[]{String.valueOf(point)};
        SQLiteDatabase dbRead = helper.getWritableDatabase();
        if (dbRead != null) {
            // query the review

            Cursor cursor = dbRead.query("table_review_cache", null, selectQuery, selectArgs, null, null, null);
            String dataJson = null;
            // id is the primary key, so at most one row can match and only the first is read.
            if (cursor.moveToFirst()) {
                int indexOfData = cursor.getColumnIndex("data");
                dataJson = cursor.getString(indexOfData);
                Logger.logDebug("FOUND SAVED:"+dataJson);
            }
            cursor.close();
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    lastTalk = new MapPoint(new JSONObject(dataJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return lastTalk;
    }

    /**
     * The row id is String.valueOf the point's key, and the timestamp is Clock.now() rather than a
     * time taken from the point. Exceptions thrown inside the try, including those from toJson,
     * are logged and dropped.
     */
    public void saveLastReview(MapPoint lastTalk) {

        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        if (dbWrite != null) {
            String sql = null;
            try {
                sql = "INSERT OR REPLACE INTO table_review_cache (id, data, timestamp" +
                    ") VALUES (?, ?, ?)";
                dbWrite.execSQL(sql, new Object[]{String.valueOf(lastTalk.getKey()),
                    lastTalk.toJson().toString(), Clock.now()});

            } catch (Exception e) {
                Logger.logError("Database Exception:" + e.getMessage());
            }
        }
    }

}
