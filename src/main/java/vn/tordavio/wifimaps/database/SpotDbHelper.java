package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The caller's version and PLACEMENT_MODE go to DbOpenHelper. Any upgrade drops the table and
 * rebuilds it empty.
 */
class SpotDbHelper extends DbOpenHelper {
    private static int PLACEMENT_MODE = 1;

    public SpotDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, PLACEMENT_MODE, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table dummy (square text primary key, spots text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    public void recreateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS dummy");
        onCreate(db);
    }
}
