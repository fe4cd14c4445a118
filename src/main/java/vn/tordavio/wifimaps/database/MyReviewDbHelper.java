/*
 * Owns the schema of the own-review table used by MyReviewCache: a user-scoped id, a required
 * net_id, the JSON data, a timestamp and an is_send flag.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class MyReviewDbHelper extends DbOpenHelper {
    private static int PLACEMENT_MODE = 2;

    public MyReviewDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, PLACEMENT_MODE, 100);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_review_cache (id text PRIMARY KEY, net_id    text NOT NULL, data      text , timestamp int8, is_send INTEGER);CREATE INDEX table_review_cache_net_id_idx ON table_review_cache(net_id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade whose target is version 2 keeps the rows and adds is_send with default 0, so
        // older rows read as not sent. Any other target version drops and rebuilds the table
        // empty. Only newVersion is checked, not oldVersion.
        if(newVersion == 2) {
            db.execSQL("ALTER TABLE table_review_cache ADD COLUMN is_send INTEGER DEFAULT 0");
        } else {
            recreateTable(db);
        }
    }

    /**
     * A downgrade always drops the table and rebuilds it empty.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    public void recreateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS table_review_cache");
        onCreate(db);
    }
}
