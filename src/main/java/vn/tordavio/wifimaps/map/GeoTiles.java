package vn.tordavio.wifimaps.map;

import java.util.HashSet;

// Tile coordinate and geographic utility functions.
public class GeoTiles
{
    /**
     * Converts longitude to a 32-bit world X coordinate.
     */
    public static long lonToX(double longitude)
    {
        // Multiplies before the integer division so the fraction is kept, e.g. longitude 0 gives
        // 2^32 * 180 / 360 = 2147483648, the middle of the 32-bit range.
        return (long)(4294967296d * (180d + longitude)) / 360L;
    }

    /**
     * Converts latitude to a 32-bit world Y coordinate.
     */
    public static long latToY(double latitude)
    {
        // Y grows southward: latitude 90 gives 0, latitude -90 gives 2^31, so the Y range is half
        // the X range.
        return (long)(2147483648d * (90d - latitude)) / 180L;
    }

    /**
     * Converts longitude to tile X coordinate for the given zoom level.
     * Handles wrap-around at the antimeridian.
     *
     * @param longitude geographic longitude (-180..180, normalized by this function)
     * @param zoom      map zoom level
     * @return tile X coordinate
     */
    public static long lonToTileX(double longitude, int zoom)
    {
        // A box edge pushed past the antimeridian is shifted by 360, so an east edge lands on a
        // low tile X and a west edge on a high one.
        if (longitude > 180d)
            longitude -= 360d;
        else if (longitude < -180d)
            longitude += 360d;

        long baseTileX = lonToX(longitude);
        // The shift is 33 - zoom, so zoom z has 2^(z-1) columns, e.g. at zoom 17 longitude 0 gives
        // 2147483648 >> 16 = 32768.
        return baseTileX >> (33 - zoom);
    }

    /**
     * Converts latitude to tile Y coordinate for the given zoom level.
     *
     * @param latitude geographic latitude
     * @param zoom     map zoom level
     * @return tile Y coordinate
     */
    public static long latToTileY(double latitude, int zoom)
    {
        long baseTileY = latToY(latitude);
        // The same 33 - zoom shift as X gives 2^(z-2) rows, e.g. latitude 0 at zoom 17 gives 2^30
        // >> 16 = 16384.
        return baseTileY >> (33 - zoom);
    }

    /**
     * Returns a set of tile keys (zoom:tileX:tileY) covering a square region
     * around the given geographic point with the specified radius in meters.
     *
     * @param latitude  center latitude
     * @param longitude center longitude
     * @param radiusMeters search radius in meters
     * @param zoom      map zoom level
     * @return set of tile key strings in format "zoom:tileX:tileY"
     */
    public static HashSet getNearestSquares(double latitude, double longitude, int radiusMeters, int zoom)
    {
        // Degrees per kilometre come from this circumference, e.g. 1000 m gives a latitude delta
        // of 360 / 40030.17 ≈ 0.008993 degrees.
        final double EARTH_CIRCUMFERENCE_KM = 40030.173592041145d;

        // Compute longitude delta in degrees for radiusMeters at given latitude
        float fLngDlt = (float)(
            (1f * radiusMeters) / 1000f * 360f /
            (EARTH_CIRCUMFERENCE_KM * Math.abs(Math.cos(Math.toRadians(latitude)))));

        // Compute latitude delta in degrees for radiusMeters
        float fLatDlt = (float)(
            (1f * radiusMeters) / 1000f * 360f /
            EARTH_CIRCUMFERENCE_KM);

        // The longitude delta is divided by |cos(latitude)|, so at latitude 60 it doubles to about
        // 0.017987 degrees per 1000 m and grows without bound toward the poles.
        HashSet squareKeys = getSquareKeysInBox(
            longitude + fLngDlt,   // top-right longitude
            latitude + fLatDlt,    // top-right latitude
            longitude - fLngDlt,   // bottom-left longitude
            latitude - fLatDlt,    // bottom-left latitude
            zoom);

        // The debug line is written only while AppState.isDebugMode is set.
        if (AppState.isDebugMode)
            Logger.logDebug("getNearestSquares fLngDlt = " + fLngDlt + " fLatDlt = " + fLatDlt + " set size = " + squareKeys.size());

        return squareKeys;
    }

    /**
     * Returns a set of tile key strings covering the specified bounding box.
     * Tile keys are in format "zoom:tileX:tileY".
     *
     * @param maxLng top-right longitude
     * @param maxLat top-right latitude
     * @param minLng bottom-left longitude
     * @param minLat bottom-left latitude
     * @param zoom   map zoom level
     * @return set of tile key strings
     */
    public static HashSet getSquareKeysInBox(double maxLng, double maxLat, double minLng, double minLat, int zoom)
    {
        Logger.logDebug("Buratino enter: x1:" + maxLng + " y1:" + maxLat + " x2:" + minLng + " y2:" + minLat + " on zoom:" + zoom);

        HashSet tileKeys = new HashSet();

        long nX1 = lonToTileX(maxLng, zoom);
        long nY1 = latToTileY(maxLat, zoom);
        long nX2 = lonToTileX(minLng, zoom);
        long nY2 = latToTileY(minLat, zoom);

        Logger.logDebug("nX1 = " + nX1);
        Logger.logDebug("nX2 = " + nX2);
        Logger.logDebug("nY1 = " + nY1);
        Logger.logDebug("nY2 = " + nY2);

        // Because Y falls as latitude rises, maxLat gives nY1, the smaller row, so rows run
        // nY1..nY2. The HashSet drops any repeated key.
        if (nX2 <= nX1)
        {
            for (long x = nX2; x <= nX1; x++)
                for (long y = nY1; y <= nY2; y++)
                    tileKeys.add(String.valueOf(zoom) + ":" + x + ":" + y);
        }
        else
        {
            // Box crosses the antimeridian: cover up to the last tile, then from zero
            long maxTileX = (1 << (zoom - 1)) - 1;

            // Covers columns from the west edge up to the last column of this zoom, then the
            // second loop covers 0..nX1.
            for (long x = nX2; x <= maxTileX; x++)
                for (long y = nY1; y <= nY2; y++)
                    tileKeys.add(String.valueOf(zoom) + ":" + x + ":" + y);

            for (long x = 0; x <= nX1; x++)
                for (long y = nY1; y <= nY2; y++)
                    tileKeys.add(String.valueOf(zoom) + ":" + x + ":" + y);
        }

        Logger.logDebug("buratino count = " + tileKeys.size());

        return tileKeys;
    }
}
