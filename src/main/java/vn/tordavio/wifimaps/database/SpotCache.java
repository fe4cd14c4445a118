/*
 * Gives read access to a SQLite file of Wi-Fi spots grouped by square, plus two settings stored as
 * NAME/VALUE rows in wifi_ini. load reloads the helper and reads the LAYER and DATE values, after
 * which hasLayer and getLayer report the layer. querySpots returns a cursor over the WIFI_SPOTS
 * rows whose SQUARE is in a given set.
 */
package vn.tordavio.wifimaps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

import vn.tordavio.wifimaps.map.Logger;

public class SpotCache {

    private static SpotCache instance = null;

    public static SpotCache getInstance(Context context) {
        if(null == instance) {
            instance = new SpotCache(context.getApplicationContext()).load();
        }
        return instance;
    }

    private Context context;
    private SpotDbHelper helper;
    private int layer = 0;
    private long lastDate;

    public SpotCache(Context context) {
        this.context = context;
        helper = new SpotDbHelper(this.context, "wifi_spots.db", null, 4);
    }

    /**
     * layer is reset to 0 before reading, so a missing LAYER row or an early failure leaves
     * hasLayer false. Any exception ends the reading quietly but keeps what was already parsed: if
     * LAYER parses to 5 and DATE then fails to parse, layer stays 5 and lastDate keeps its
     * previous value.
     */
    public SpotCache load() {
        layer = 0;
        helper.reload();
        SQLiteDatabase db;

        try {
            db = helper.getWritableDatabase();
            Cursor cur = db.query("wifi_ini", new String[]{"VALUE"}, "NAME = 'LAYER'", null, null, null, null);
            // The finally blocks close each cursor even when parsing its value throws.
            try {
                if (cur.moveToFirst()) {
                    layer = Integer.parseInt(cur.getString(0));
                }
            } finally {
                cur.close();
            }

            Cursor curd = db.query("wifi_ini", new String[]{"VALUE"}, "NAME = 'DATE'", null, null, null, null);
            try {
                if (curd.moveToFirst()) {
                    lastDate = Long.parseLong(curd.getString(0));
                }
            } finally {
                curd.close();
            }

        } catch (Exception e) {
            // leave the values read so far
        }
        return this;
    }

    /**
     * A layer of 0, whether read or left by a failed load, counts as no layer.
     */
    public boolean hasLayer() {
        return layer > 0;
    }

    public int getLayer() {
        return layer;
    }

    /**
     * Each square in the set gets one bound placeholder, so {A, B} gives SQUARE IN (?, ?).
     * Placeholders and arguments are filled in the same loop, so their order matches. Returns null
     * when no database is available; otherwise the caller must close the cursor.
     */
    public Cursor querySpots(HashSet<String> areasList) {

        Cursor spotCursor = null;

        StringBuilder builder = new StringBuilder();
        // Compose IN string for IN clause
        builder.append("SQUARE IN (");
        String[] whereArgs = new String[areasList.size()];
        int argIndex = 0;
        for (String value : areasList) {
            builder.append("?, ");
            whereArgs[argIndex++] = value;
        }
        builder.append(")");
        String whereClause = builder.toString().replace(", )", ")");

        Logger.logDebug("get archive squares: " + whereClause + " " + areasList);
        SQLiteDatabase dbRead = helper.getWritableDatabase();
        if (dbRead == null) {
            Logger.logDebug("DB is null");
        } else {
            spotCursor = dbRead.query("WIFI_SPOTS", null, whereClause, whereArgs, null, null, null);
        }
        return spotCursor;
    }

}
