/*
 * Caches map squares in a local SQLite table keyed by square id, each row holding a mode, the
 * square text and a save time. getInstance builds one shared instance on the application context
 * and calls open before handing it out. saveSquare writes a square with INSERT OR REPLACE, and
 * querySquares returns a cursor over the saved squares for one mode and a set of ids.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

import vn.tordavio.wifimaps.map.Clock;
import vn.tordavio.wifimaps.map.Logger;

public class GeoCache {

    /**
     * Shared instance, created lazily by getInstance and reused by every later call.
     */
    private static GeoCache instance = null;

    public static GeoCache getInstance(Context context) {
        if(null == instance) {
            instance = new GeoCache(context.getApplicationContext()).open();
        }
        return instance;
    }

    private Context context;
    private GeoDbHelper helper;

    public GeoCache(Context context) {
        this.context = context;
        helper = new GeoDbHelper(this.context, "ixmeno_wifi_geo_cache.db", null, 3);
    }

    public GeoCache open() {
        helper.reload();
        return this;
    }

    /**
     * Builds one placeholder per id and binds the ids as arguments, while mode is written into the
     * clause as a number; for mode 2 and ids {a, b} the clause becomes mode = 2 AND square_id IN
     * (?, ?). Returns null when no database is available; otherwise the caller owns the cursor and
     * must close it.
     */
    public Cursor querySquares(HashSet<String> areasList, int mode) {

        Cursor geoCursor = null;

        StringBuilder builder = new StringBuilder();
        // Compose IN string for IN clause
        builder.append("mode = ").append(mode).append(" AND ")
               .append("square_id IN (");
        String[] whereArgs = new String[areasList.size()];
        int argIndex = 0;
        for (String value : areasList) {
            builder.append("?, ");
            whereArgs[argIndex++] = value;
        }
        builder.append(")");
        // The loop leaves a comma and space before the closing bracket; this replace removes them.
        String whereClause = builder.toString().replace(", )", ")");

        Logger.logDebug("get squares: filter="+builder+" "+areasList);
        SQLiteDatabase dbRead = helper.getWritableDatabase();
        if (dbRead == null) {
            Logger.logDebug("DB is null");
        } else {
            geoCursor = dbRead.query("table_geo_cache", null, whereClause, whereArgs, null, null, null);
        }
        return geoCursor;
    }

    /**
     * square_id is the primary key, so saving an existing id replaces the whole row, mode
     * included, and the timestamp becomes Clock.now() at save time. Failures are logged and
     * swallowed, so the caller gets no sign that nothing was written.
     */
    public void saveSquare(String square_id, String square, int mode) {
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        if (dbWrite != null) {
            String sql = null;
            try {

                sql = "INSERT OR REPLACE INTO table_geo_cache (square_id, square, timestamp, mode) VALUES (?, ?, ?, ?)";
                Logger.logDebug(sql + " " + square_id);
                dbWrite.execSQL(sql, new Object[]{square_id, square, Clock.now(), mode});

            } catch (Exception e) {
                Logger.logError("Database Exception:" + e.getMessage());
            }
        }

    }

}
