/*
 * Creates the single table behind LastReviewCache, made of an id primary key, JSON data and an
 * int8 timestamp. A version change in either direction drops the table and creates it again empty.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class LastReviewDbHelper extends DbOpenHelper {
    private static int PLACEMENT_MODE = 2;
    public LastReviewDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, PLACEMENT_MODE, 100);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_review_cache (id text PRIMARY KEY, data      text , timestamp int8 );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    /**
     * The drop runs first so that onCreate never meets an existing table of the same name.
     */
    public void recreateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS table_review_cache");
        onCreate(db);
    }
}
