/*
 * Gives WifiReviewStore its database file and versioning. onCreate makes a table with an ID key
 * and a REVIEWS text column, and both upgrade and downgrade drop that table and recreate it empty.
 * PLACEMENT_MODE 3 and 100 are passed to DbOpenHelper.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class WifiReviewDbHelper extends DbOpenHelper {
    private static int PLACEMENT_MODE = 3;

    public WifiReviewDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, PLACEMENT_MODE, 100);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table dummy (ID text primary key, REVIEWS text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    public void recreateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS dummy");
        onCreate(db);
    }
}
