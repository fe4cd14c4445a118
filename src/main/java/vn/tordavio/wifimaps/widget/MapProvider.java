/*
 * Runs the map home-screen widget: every broadcast it receives ends in a refresh of all its
 * instances, done on a MapRefreshTask thread that calls back here for click intents, the best
 * location and the static map URL. The URL gets a marker for the user plus markers for nearby
 * spots read from SpotCache or GeoCache, with the search radius growing until spots turn up.
 * Squares missing from GeoCache are fetched by FetchSquaresTask and saved through storeMessages,
 * and its broadcast then starts a refresh that can show them. The last location moves between
 * broadcasts as intent extras that onReceive loads into the two fields.
 */
package vn.tordavio.wifimaps.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixmeno.lib.stats.tracking.EventTracker;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.map.Clock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.tordavio.wifimaps.StartActivity;
import vn.tordavio.wifimaps.database.GeoCache;
import vn.tordavio.wifimaps.database.SpotCache;
import vn.tordavio.wifimaps.map.AppState;
import vn.tordavio.wifimaps.map.GeoTiles;
import vn.tordavio.wifimaps.map.SquareData;
import vn.tordavio.wifimaps.review.MapPoint;

public class MapProvider extends AppWidgetProvider {

    /** last location time */
    long lastLocationTime;
    /** last location */
    Location lastLocation;

    /**
     * Called when the first widget instance is created
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Creating the first instance starts a refresh of all instances straight away.
        refreshAllWidgets(context, true);

        // The flag limits the install event to once until onDeleted clears it. The flag is set
        // even when the event is skipped because AppState.isTrackingEnabled is false.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MapBig_event", false)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MapBig_event", true).commit();
            if (AppState.isTrackingEnabled) {
                EventTracker.sendEvent("widgets", "install", "map_big_install", 1L);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        refreshWidgets(context, appWidgetManager, appWidgetIds, false);
    }

    /**
     * refresh all widgets of the provider
     */
    public void refreshAllWidgets(Context context, boolean checkLastUpdate) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MapProvider.class);
        // With no instance placed the id array is empty, and startRefresh returns at once.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        refreshWidgets(context, appWidgetManager, appWidgetIds, checkLastUpdate);
    }

    /**
     * The force flag is not read here; every call goes straight to startRefresh, which only the
     * isRefreshing flag and an empty id list hold back.
     */
    public void refreshWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds, boolean force) {
        startRefresh(context, appWidgetManager, appWidgetIds);
    }

    /**
     * creates pending intent for refreshes
     */
    final PendingIntent createRefreshIntent(Context context) {
        Intent updateIntent = new Intent("com.ixmeno.wifil.intents.UPDATE_MAP_WIDGET");
        // The location time and coordinates ride along as extras, and onReceive reads them back
        // into the fields, so the location is kept from one broadcast to the next.
        updateIntent.putExtra("LastLocTime", lastLocationTime);
        if (lastLocation != null) {
            updateIntent.putExtra("LastLocLat", lastLocation.getLatitude());
            updateIntent.putExtra("LastLocLng", lastLocation.getLongitude());
        }

        // FLAG_UPDATE_CURRENT keeps a matching PendingIntent but replaces its extras, so the
        // refresh button and location requests carry the location known when it was last built.
        return PendingIntent.getBroadcast(context, 99, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * creates pending intent for opening map screen
     */
    final PendingIntent createOpenMapIntent(Context context) {
        // The open-map click comes back to this provider as a broadcast with its own action, so
        // onReceive can track the event and start StartActivity itself.
        Intent intent = new Intent(context, MapProvider.class);
        intent.setAction("ActionWifiReceiver_Go2");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (lastLocation != null) {
            intent.putExtra("LastLocLat", lastLocation.getLatitude());
            intent.putExtra("LastLocLng", lastLocation.getLongitude());
        }

        return PendingIntent.getBroadcast(context.getApplicationContext(), 98, intent, 0);
    }

    /**
     * receive actions from AppWidget
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        String strAction = intent.getAction();
        Logger.logInfo("Map provider received intent " + strAction);

        // For the standard widget broadcasts the base class calls onEnabled, onUpdate or
        // onDeleted; after an update, onUpdate has usually already started a refresh, so the
        // refreshAllWidgets call below finds isRefreshing set and does nothing.
        super.onReceive(context, intent);

        // Extras are read only when present, so a broadcast without them leaves the fields as they
        // were; latitude and longitude are applied only as a pair, and the rebuilt Location keeps
        // its age in lastLocationTime.
        if (intent.hasExtra("LastLocTime")) {
            lastLocationTime = intent.getLongExtra("LastLocTime", 0);
        }
        if (intent.hasExtra("LastLocLat") && intent.hasExtra("LastLocLng")) {
            lastLocation = new Location("");
            lastLocation.setLatitude(intent.getDoubleExtra("LastLocLat", 0));
            lastLocation.setLongitude(intent.getDoubleExtra("LastLocLng", 0));
        }


        // The outer test only excludes the update action, so the inner test alone decides: only
        // the open-map action launches StartActivity, with open_map set.
        if (TextUtils.isEmpty(strAction) || !strAction.equals("com.ixmeno.wifil.intents.UPDATE_MAP_WIDGET")) {
            if ("ActionWifiReceiver_Go2".equals(strAction)) {
                if (AppState.isTrackingEnabled) {
                    EventTracker.sendEvent("widgets", "map_big_go", "map_big: open map", 1L);
                }
                Intent launchIntent = new Intent(context, StartActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("open_map", true);
                context.startActivity(launchIntent);
            }
        }

        // Every action, the open-map click included, ends in a refresh of all instances; the force
        // extra defaults to false.
        refreshAllWidgets(context, intent.getBooleanExtra("force", false));
    }

    /**
     * called when widget instances are deleted
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Clearing the flag on each deletion lets the install event fire again the next time a
        // first instance is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MapBig_event", false).commit();
        if (AppState.isTrackingEnabled) {
            EventTracker.sendEvent("widgets", "delete", "map_big_delete", 1L);
        }
    }

    /**
     * builds URL string to load map from google by given location
     */
    String buildMapUrl(Context context, Location geo) {
        // The base URL comes from the maps.api.url system property when it is set, otherwise from
        // the public Google endpoint, and the image is always 480x480; with a null location no
        // markers are added at all.
        StringBuilder url = new StringBuilder(System.getProperty("maps.api.url", "http://maps.googleapis.com") + "/maps/api/staticmap?size=480x480");
        if (geo != null) {
            ArrayList<Location> arr = new ArrayList<Location>(1);
            arr.add(geo);
            // The user marker is added first, before the URL can reach the length cap in
            // appendMarkers.
            appendMarkers(url, -1, arr);

            // When SpotCache has a layer, spots come from it; otherwise squares come from
            // GeoCache, where missing ones can be fetched from the server.
            if (SpotCache.getInstance(context).hasLayer()) {
                SpotCache oCache = SpotCache.getInstance(context);
                try {
                    ArrayList<Location> positionsGray = new ArrayList<Location>();
                    ArrayList<Location> positionsGreen = new ArrayList<Location>();
                    ArrayList<Location> positionsOrange = new ArrayList<Location>();
                    int radius = 100;
                    HashSet<String> nearSquares = new HashSet<String>();
                    Cursor cursor = null;
                    boolean found = false;
                    // widen the search radius until some spots are found
                    do {
                        HashSet<String> newSquares = GeoTiles.getNearestSquares(geo.getLatitude(), geo.getLongitude(),
                                radius, oCache.getLayer());
                        if (nearSquares.size() == 0
                                || newSquares.size() != nearSquares.size()) {
                            nearSquares.clear();
                            nearSquares.addAll(newSquares);
                            if (cursor != null)
                                cursor.close();
                            cursor = oCache.querySpots(nearSquares);
                        }
                        if (cursor.moveToFirst()) {
                            int nSqIdx = cursor.getColumnIndex("SQUARE");
                            int nSpIdx = cursor.getColumnIndex("SPOTS");

                            do {

                                SquareData square = new SquareData(cursor.getString(nSqIdx), cursor.getString(nSpIdx));
                                for (String key : square.pointKeys) {
                                    MapPoint spot = square.pointsByKey.get(key);
                                    Location loc = spot.getLocation();
                                    // Location.distanceTo gives metres, so only spots strictly
                                    // inside the current radius count.
                                    if (loc.distanceTo(geo) < radius) {
                                        // Level 0 is gray, levels 1 and 2 are green, level 3 is
                                        // orange, and any other level is dropped.
                                        if (spot.level == 0) {
                                            positionsGray.add(loc);
                                        } else if (spot.level == 1 || spot.level == 2) {
                                            positionsGreen.add(loc);
                                        } else if (spot.level == 3) {
                                            positionsOrange.add(loc);
                                        }
                                    }
                                }
                            } while (cursor.moveToNext());
                        }

                        // The lists are never cleared, but a round that finds nothing leaves them
                        // empty, so the round that ends the loop holds exactly the spots within
                        // its radius.
                        if (positionsGreen.size() <= 0 && positionsOrange.size() <= 0 && positionsGray.size() <= 0) {
                            radius = radius * 2;
                        } else {
                            found = true;
                        }
                    } while (!found);
                    cursor.close();
                    // Green goes before orange and gray, so when the URL nears its length cap, the
                    // gray markers are the first to be dropped.
                    appendMarkers(url, 1, positionsGreen);
                    appendMarkers(url, 3, positionsOrange);
                    appendMarkers(url, 0, positionsGray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                GeoCache cache = GeoCache.getInstance(context);
                try {
                    ArrayList<Location> positionsGray = new ArrayList<Location>();
                    ArrayList<Location> positionsGreen = new ArrayList<Location>();
                    ArrayList<Location> positionsOrange = new ArrayList<Location>();
                    // This branch starts at 200 and passes a fixed 20 as the last argument of
                    // getNearestSquares instead of the spot layer.
                    int radius = 200;
                    HashSet<String> nearSquares = new HashSet<String>();

                    HashSet<String> toLoad = new HashSet<String>();
                    Cursor cursor = null;
                    boolean found = false;
                    // The loop stops when spots are found, when some squares had to be requested,
                    // or once the square set reaches 300. A set of 300 or more is never queried,
                    // so the previous cursor is read again. Example: if nothing is cached near the
                    // user at 200, toLoad holds every square, the loop stops after requesting
                    // them, and the map shows only the user marker for now.
                    while (true) {
                        Logger.logDebug("WORK: radius=" + radius);
                        HashSet<String> newSquares = GeoTiles.getNearestSquares(geo.getLatitude(), geo.getLongitude(),
                                radius, 20);
                        if ((nearSquares.size() == 0 || newSquares.size() != nearSquares.size()) && newSquares.size() < 300) {
                            nearSquares.clear();
                            nearSquares.addAll(newSquares);
                            if (cursor != null)
                                cursor.close();
                            cursor = cache.querySquares(nearSquares, 0);
                        }
                        // toLoad starts as every square in range and loses each one the cursor
                        // returns, so what is left is the squares missing from GeoCache.
                        toLoad.clear();
                        toLoad.addAll(newSquares);
                        if (cursor.moveToFirst()) {
                            int nSqIdId = cursor.getColumnIndex("square_id");
                            int nSqIdx = cursor.getColumnIndex("square");

                            do {

                                // A row whose JSON fails to parse is skipped with a logged trace;
                                // its id is still removed from toLoad below, so it is not fetched
                                // again.
                                try {
                                    SquareData square = new SquareData(new JSONObject(cursor.getString(nSqIdx)));
                                    for (String key : square.pointKeys) {
                                        MapPoint spot = square.pointsByKey.get(key);
                                        Location loc = spot.getLocation();
                                        if (loc.distanceTo(geo) < radius) {
                                            if (spot.level == 0) {
                                                positionsGray.add(loc);
                                            } else if (spot.level == 1 || spot.level == 2) {
                                                positionsGreen.add(loc);
                                            } else if (spot.level == 3) {
                                                positionsOrange.add(loc);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // square is cached, no need to load it
                                    String squareId = cursor.getString(nSqIdId);
                                    toLoad.remove(squareId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } while (cursor.moveToNext());
                        }
                        boolean needRequest = toLoad.size() > 0;
                        // The fetch runs on its own thread, so its squares reach the map only on a
                        // later refresh, started by the broadcast FetchSquaresTask sends once they
                        // are stored.
                        if (needRequest) {
                            loadSquaresFromServer(context, toLoad);
                        }
                        // A pending fetch counts as a result: the loop stops instead of widening
                        // the radius.
                        if (positionsGreen.size() <= 0 && positionsOrange.size() <= 0 && positionsGray.size() <= 0 && !needRequest) {
                            radius = radius * 2;
                        } else {
                            found = true;
                        }
                        if (found || newSquares.size() >= 300) {
                            break;
                        }
                    }
                    cursor.close();

                    appendMarkers(url, 1, positionsGreen);
                    appendMarkers(url, 3, positionsOrange);
                    appendMarkers(url, 0, positionsGray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        url.append("&sensor=true");
        url.append("&key=YOUR_API_KEY");
        Logger.logInfo("LINK: " + url.toString());
        return url.toString();
    }

    /**
     * type -1 - user location, 0 - gray, 1 and 2 - green, 3 - orange marker
     */
    private void appendMarkers(StringBuilder url, int type, ArrayList<Location> positions) {
        // A null or empty list adds nothing, not even the style, so no empty markers parameter
        // appears.
        if (positions == null || positions.size() == 0) return;

        //first append marker style
        switch (type) {
            case -1:
                url.append("&markers=icon:http://markers.example/pin-myloc.png");
                break;
            case 0:
                url.append("&markers=icon:http://markers.example/pin-gray.png");
                break;
            case 1:
                url.append("&markers=icon:http://markers.example/pin-green.png");
                break;
            case 2:
                url.append("&markers=icon:http://markers.example/pin-green.png");
                break;
            case 3:
                url.append("&markers=icon:http://markers.example/pin-orange.png");
                break;
            default:
                return;
        }
        for (int i = 0; i < positions.size(); i++) {
            Location loc = positions.get(i);
            // The length is checked before each point, so the URL can end up one point past 1960
            // characters. For example, at 1950 one more "%7Clat,lng" pair of about 40 characters
            // is added, making about 1990, and that point and all later ones are dropped. %7C is
            // the URL-encoded "|" between points.
            if (url.toString().length() < 1960)
                url.append("%7C").append(loc.getLatitude()).append(",").append(loc.getLongitude());
            else break;
        }
    }

    /**
     * get the best last location, compare GPS and network providers, if outdated query
     */
    final Location getBestLastLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location netLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Fixes older than five minutes (300000 ms, measured against Clock.now) are treated as
        // missing.
        if (gpsLocation != null && gpsLocation.getTime() < Clock.now() - 300000L)
            gpsLocation = null;
        if (netLocation != null && netLocation.getTime() < Clock.now() - 300000L)
            netLocation = null;

        if (gpsLocation == null && netLocation != null) {
            return netLocation;
        } else if (gpsLocation != null && netLocation != null) {
            // When both fixes are fresh, the newer one wins; with equal times the network fix is
            // returned.
            return (netLocation.getTime() < gpsLocation.getTime() ? gpsLocation : netLocation);
        } else if (gpsLocation != null) {
            return gpsLocation;
        } else {
            SharedPreferences shf = PreferenceManager.getDefaultSharedPreferences(context);
            String LOC_DATA = "map_provider_ask_loc";
            // With no fresh fix, one GPS and one network update are requested at most once per ten
            // minutes (600000 ms), with the request time kept in preferences. Results go to the
            // refresh PendingIntent, and this call returns null.
            if (!shf.contains(LOC_DATA) || shf.getLong(LOC_DATA, 0) < Clock.now() - 600000L) {
                shf.edit().putLong(LOC_DATA, Clock.now()).commit();
                lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, createRefreshIntent(context));
                lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, createRefreshIntent(context));
            }
            return null;
        }
    }

    /** the lock to prevent concurrent stacking of refreshes */
    static AtomicBoolean isRefreshing = new AtomicBoolean(false);

    /**
     * for safe widget refresh, run in non-UI thread
     */
    public void startRefresh(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // An empty id list means there is nothing to draw, so no thread is started.
        if (appWidgetIds.length == 0) {
            return;
        }
        // A refresh already running makes this call a no-op rather than queuing another;
        // MapRefreshTask clears the flag in its finally block. The main looper is passed so the
        // task can post view updates back to the UI thread.
        if (!isRefreshing.get()) {
            isRefreshing.set(true);
            Logger.logDebug("start to refresh map widget");
            Logger.trace();
            Thread thDelayed = new Thread(new MapRefreshTask(this, context, Looper.getMainLooper(), appWidgetIds));
            thDelayed.start();
        }
    }

    private void loadSquaresFromServer(Context context, HashSet<String> needToRequest) {
        if (needToRequest != null && needToRequest.size() > 0)
            new Thread(new FetchSquaresTask(this, needToRequest, context)).start();
    }

    void storeMessages(Context context, JSONObject res) {
        try {
            // Any exception, a missing messages array included, ends the loop; entries saved
            // before it stay saved.
            JSONArray messages = res.optJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject obj = messages.getJSONObject(i);
                String sqId = obj.getString("square");
                int flags = obj.getInt("flags");
                int type = 0;
                // Bits are tested in order: bit 1 wins and gives type 0, then bit 4 gives 1, then
                // bits 8 and 16 together give 2, and anything else stays 0. Example: flags 5 gives
                // 0, flags 24 gives 2, flags 8 alone gives 0.
                if ((flags & 1) == 1) {
                    type = 0;
                } else if ((flags & 4) == 4) {
                    type = 1;
                } else if ((flags & 8) == 8 && (flags & 16) == 16) {
                    type = 2;
                }

                // The whole message object is stored as the square's JSON, which buildMapUrl later
                // parses into SquareData.
                String square = obj.toString();
                GeoCache.getInstance(context).saveSquare(sqId, square, type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
