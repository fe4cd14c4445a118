/*
 * Exposes the wifi_reviews database through MapDataSource as one shared instance. getInstance
 * builds it and calls openDatabase, which reloads the helper, and reopen does the same on the
 * existing instance. isLoaded checks the helper's connection state, and getCount counts rows
 * through their ID column.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import vn.tordavio.wifimaps.common.MapDataSource;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.review.Review;

public class WifiReviewStore implements MapDataSource {

    private static WifiReviewStore instance = null;

    @Override
    public MapDataSource reopen() {

        return openDatabase();
    }

    public static WifiReviewStore getInstance(Context context) {
        if(null == instance) {
            instance = new WifiReviewStore(context).openDatabase();
        }
        return instance;
    }

    private Context context;
    private WifiReviewDbHelper helper;

    public WifiReviewStore(Context context) {
        this.context = context;
        helper = new WifiReviewDbHelper(this.context, "wifi_reviews.db", null, 1);
    }

    public WifiReviewStore openDatabase() {
        helper.reload();
        return this;
    }

    /**
     * True only when the helper reports connection state 0.
     */
    @Override
    public boolean isLoaded() {
        return helper.getConnectionState() == 0;
    }

    /**
     * Returns -1 when no database is available or the query throws, otherwise the row count of
     * wifi_reviews.
     */
    @Override
    public int getCount() {

        int count = -1;
        SQLiteDatabase dbRead = helper.getWritableDatabase();
        if (dbRead == null) {
        } else {
            try {
                Cursor cursor = dbRead.query("wifi_reviews", new String[]{"ID"}, null, null, null, null, null);
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                Logger.logError("Database Exception: "+e.getMessage());
            }
        }
        return count;
    }

    @Override
    public Review[] getReviewsFor(String netId) {
        return null;
    }
}
