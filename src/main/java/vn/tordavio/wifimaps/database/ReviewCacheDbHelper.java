/*
 * Defines the table behind ReviewCacheStore, which holds review JSON keyed by id together with a
 * required net_id and an int8 timestamp, and passes PLACEMENT_MODE 3 and 100 to DbOpenHelper.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class ReviewCacheDbHelper extends DbOpenHelper {
    private static int PLACEMENT_MODE = 3;

    public ReviewCacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, PLACEMENT_MODE, 100);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_review_cache (id text PRIMARY KEY, net_id    text NOT NULL, data      text , timestamp int8 );CREATE INDEX table_review_cache_net_id_idx ON table_review_cache(net_id, timestamp);");
    }

    /**
     * Upgrade and downgrade both call recreateTable, so any change to the version ReviewCacheStore
     * passes in, now 4, empties the cache.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    public void recreateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS table_review_cache");
        onCreate(db);
    }
}
