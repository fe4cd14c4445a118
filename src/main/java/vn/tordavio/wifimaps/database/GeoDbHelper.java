/*
 * Creates and versions the table behind GeoCache, with one row per square_id holding a mode, the
 * square text and an int8 timestamp, and passes PLACEMENT_MODE 3 and 100 to DbOpenHelper.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class GeoDbHelper extends DbOpenHelper {
    private static int PLACEMENT_MODE = 3;

    public GeoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, PLACEMENT_MODE, 100);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table table_geo_cache (square_id text primary key, mode integer, square text, timestamp int8);");
    }

    /**
     * Any upgrade drops the table and rebuilds it empty, so all cached squares are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    public void recreateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS table_geo_cache");
        onCreate(db);
    }
}
