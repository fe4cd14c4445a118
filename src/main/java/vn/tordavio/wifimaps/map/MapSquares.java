/*
 * Keeps the map's markers in line with the grid squares that cover the visible region. A
 * SquareRefreshTask, started by startRefresh and re-armed through setZoom, calls loadSquares off
 * the main thread. loadSquares works out the visible square keys with GeoTiles, posts removal of
 * squares that left the view, then adds squares from the local cache and then from the server.
 * Marker options are built on the calling thread, while markers are put on or taken off the map
 * inside ShowSquareTask and RemoveSquaresTask, which the main-looper handler runs in posting
 * order. saveState and restoreState carry the zoom, the point mode and the waiting keys across
 * re-creation.
 */
package vn.tordavio.wifimaps.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.PointType;

public class MapSquares {

    /** Текущий масштаб карты */
    int mapZoom = 0;

    /** Режим отображения точек */
    private FilterMode pointMode = FilterMode.SM_ALL;

    /** квадраты, которые еще не загружены, но которые надо бы получить. Наполняется методом loadSquares */
    private volatile HashSet waitingSquares = new HashSet();

    /** Квадраты, которые уже запрашиваем у сервера, чтобы не запрашивать повторно */
    private volatile HashSet loadingSquares = new HashSet();

    /** set of squares in current view window */
    private volatile HashSet visibleSquares = new HashSet();

    /** Мапа загруженных данных */
    volatile HashMap loadedSquares = new HashMap();

    /** map fragment object */
    Fragment fragment;
    private Handler handler;
    GoogleMap map;
    SquareRefreshTask refreshTask;

    private SquareRepository database;

    public MapSquares(Fragment fragment, GoogleMap map, Bundle savedInstanceState, boolean doAutoRefresh)
    {
        this.fragment = fragment;
        // Bound to the main looper, so every task posted through it runs on the UI thread in the
        // order it was posted.
        handler = new Handler(this.fragment.getActivity().getMainLooper());
        this.map = map;
        Context context = this.fragment.getActivity().getApplicationContext();

        // The preference is stored as a string; it is parsed and used as an index into FilterMode
        // values, with "0" selecting the first mode. visibleSquares and loadedSquares are still
        // empty here, so setPointMode posts a RemoveSquaresTask that clears the whole map.
        setPointMode(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.ixmeno.wifi.preference.point_show_mode", "0")));
        database = new SquareRepository(context);
        // From here on each camera change updates mapZoom and re-arms the refresh task.
        this.map.setOnCameraChangeListener(new CameraZoomListener(this));

        // Restoring comes before startRefresh, so the first task starts with the saved zoom and
        // the saved waiting keys.
        if (savedInstanceState != null)
            restoreState(savedInstanceState);

        if (doAutoRefresh) {
            startRefresh();
        }
    }

    public void cancelRefresh() {
        if (refreshTask != null) {
            // cancel(false) does not interrupt the loop; it stops at its next isCancelled check,
            // after its current step.
            refreshTask.cancel(false);
            refreshTask = null;
        }
    }

    public void startRefresh() {
        if (refreshTask != null && ! refreshTask.isCancelled()) {
            // cancel(true) also interrupts the old task, whose loop then ends on the interrupted
            // sleep or on its next cancellation check.
            refreshTask.cancel(true);
        }
        refreshTask = new SquareRefreshTask(this);
        // setZoom stamps the request time and the bounds, so the new loop loads about a second
        // later when mapZoom is above 0.
        refreshTask.setZoom(mapZoom);
        refreshTask.execute(new Void[0]);
    }

    /** Установка типа отображаемых точек */
    public void setPointMode(int mode) {
        // Squares shown for the old mode leave loadedSquares, so the next loadSquares puts them
        // back into waitingSquares and loads them for the new mode; setZoom schedules that load.
        removeSquares(visibleSquares);
        pointMode = FilterMode.values()[mode];
        if (refreshTask != null) {
            refreshTask.setZoom(mapZoom);
        }
    }

    /** Проверка типа отображаемых точек */
    public int getPointMode() {
        return pointMode.ordinal();
    }

    /**
     * Сохранить текущее состояние.
     */
    public Bundle saveState() {
        Bundle state = new Bundle();

        // A zoom of 0 is not written, so restoreState then falls back to 3.
        if (mapZoom != 0)
            state.putInt("map_zoom", mapZoom);

        state.putInt("points_mode", pointMode.ordinal());
        // Squares still waiting are saved so they are requested again after re-creation.
        state.putStringArray("geoman_waiting", (String[])waitingSquares.toArray(new String[waitingSquares.size()]));
        return state;
    }

    /**
     * Восстанавливает данные из сохраненного состояния.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mapZoom = savedInstanceState.getInt("map_zoom", 3);
            // The mode ordinal indexes FilterMode values as in setPointMode; the preference is not
            // read again here.
            pointMode = FilterMode.values()[savedInstanceState.getInt("points_mode", 0)];
            if (refreshTask != null) {
                refreshTask.setZoom(mapZoom);
            }
            String[] waiting = savedInstanceState.getStringArray("geoman_waiting");
            if (waiting != null) {
                waitingSquares.addAll(Arrays.asList(waiting));
            }
        }
    }

    /**
     * Загрузка данных для отображения точек на заданной области и указанном зуме.
     * 1. Рассчитать Квадраты, что покрывают экран
     * 2. Убрать те, которые сейчас есть, но они не покрывают экран.
     * 3. Добавить новые - загрузить из кеша и запросить с сервера.
     */
    synchronized void loadSquares(LatLngBounds visibleBounds, int zoom) {

        // The corners of the visible region and the zoom are all GeoTiles gets to produce the set
        // of square keys.
        double maxLng = visibleBounds.northeast.longitude;
        double maxLat = visibleBounds.northeast.latitude;
        double minLng = visibleBounds.southwest.longitude;
        double minLat = visibleBounds.southwest.latitude;

        visibleSquares = GeoTiles.getSquareKeysInBox(maxLng, maxLat, minLng, minLat, zoom);

        //FIRST REMOVE SQUARES FROM VIEW
        HashSet squaresToRemove = new HashSet(loadedSquares.keySet());
        // Visible squares that are already loaded are kept out of the removal set, and visible
        // ones not loaded become waiting. For example, loaded {A, B} and visible {B, C} remove A
        // and leave C waiting.
        for (String squareKey : (HashSet<String>)visibleSquares) {
            if (loadedSquares.containsKey(squareKey)) {
                squaresToRemove.remove(squareKey);
            } else {
                waitingSquares.add(squareKey);
            }
        }
        // The removal is posted before any square this call adds, so the handler runs it first.
        if (squaresToRemove.size() > 0) {
            removeSquares(squaresToRemove);
        }

        //SECOND LOAD CACHED, THEN NOT CACHED POINTS
        HashSet squaresToLoad = new HashSet(waitingSquares);
        //вычесть те, что уже загружаются
        squaresToLoad.removeAll(loadingSquares);

        // Cached squares are shown first; the mode ordinal selects which cached points apply.
        if (squaresToLoad.size() > 0) {
            SquareData[] cached = database.loadFromCache(squaresToLoad, pointMode.ordinal());
            addSquares(cached, "FROM DATABASE");
        }
        // The set is not changed by the cache load, so the server is asked for every square here,
        // even those the cache supplied. The server request takes the mode's flags, not its
        // ordinal.
        if (squaresToLoad.size() > 0) {
            // Once the fetch has ended every requested square leaves loadingSquares, so one that
            // the server result leaves out stays waiting and is requested again by a later call.
            loadingSquares.addAll(squaresToLoad);
            SquareData[] result = database.fetchFromServer(squaresToLoad, pointMode.getFlags());
            loadingSquares.removeAll(squaresToLoad);
            addSquares(result, "FROM SERVER");
        }
    }

    /** add squares to map */
    private void addSquares(SquareData[] newSquares, String source) {
        // A null array from the cache or the server adds nothing.
        if (newSquares == null) return;

        Logger.logInfo("adding Squares: " + source);

        for (SquareData square : newSquares) {

            Logger.logDebug(" -- id:" + square.squareKey + " ts:" + square.timestamp + " size:" + square.pointKeys.size());

            // Only a square whose timestamp is within Config.squareTtl of now stops waiting. An
            // older one is still drawn but stays in waitingSquares, so every later loadSquares
            // requests it again.
            if (square.timestamp >= Clock.now() - Config.squareTtl) {
                waitingSquares.remove(square.squareKey);
            }

            // A square already in loadedSquares has its removal posted first; the same handler
            // runs that before the ShowSquareTask posted below, so the new markers replace the old
            // ones.
            if (loadedSquares.containsKey(square.squareKey)) {
                Logger.logDebug(" ----- remove from map. need to refresh.");
                HashSet squares = new HashSet(1);
                squares.add(square.squareKey);
                removeSquares(squares);
            }

            // A square that left the view while it was being fetched is neither drawn nor stored
            // in loadedSquares.
            if (visibleSquares.contains(square.squareKey)) {
                Logger.logDebug(" ----- adding to map.");
                createMarkers(square);
                postMarkers(square);
            }
        }
    }

    /** Prepares marker options for the points of the square that have no marker yet. */
    private void createMarkers(SquareData square) {
        // point.marker holds MarkerOptions from here until ShowSquareTask swaps in the Marker; a
        // point whose marker is already set is left alone.
        final HashSet<String> keys = square.pointKeys;
        if (keys != null) {
            MarkerIconFactory icons = MarkerIconFactory.getInstance(fragment.getResources());
            for (String key : keys) {
                MapPoint point = square.pointsByKey.get(key);
                if (point.marker != null) continue;
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(point.lat, point.lng));
                // Network points get a pin icon chosen by network kind and level and are titled by
                // their caption; any other point is a flat count badge centred on its position,
                // with an empty title.
                if (point.type == PointType.PT_NETWORK) {
                    markerOptions.icon(icons.pinDescriptor(point.network.kind, point.level, false));
                    markerOptions.title(point.caption.getText());
                } else {
                    markerOptions.flat(true);
                    markerOptions.icon(icons.countDescriptor(point.count));
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.title("");
                }
                point.marker = markerOptions;
            }
        }
    }

    /** Adds the prepared markers of the square to the map on the main thread. */
    private void postMarkers(SquareData square) {
        // Markers can only be added on the main thread, so the work is posted rather than done
        // here.
        handler.post(new ShowSquareTask(this, square));
    }

    /** Replaces the markers at the given coordinate by the marker of the point at the given position. */
    public void showMarker(LatLng coord, int position) {
        // Each point at the coordinate has its marker removed, which expects those markers to be
        // Marker objects already on the map. position must be a valid index into this list, in the
        // order findPointsAt found the points.
        List<MapPoint> listing = findPointsAt(coord);
        for (MapPoint point: listing) {
            ((Marker) point.marker).remove();
        }
        MapPoint tapped = listing.get(position);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(coord);
        MarkerIconFactory icons = MarkerIconFactory.getInstance(fragment.getResources());
        if (tapped.type == PointType.PT_NETWORK) {
            markerOptions.icon(icons.pinDescriptor(tapped.network.kind, tapped.level, false));
            markerOptions.title(tapped.caption.getText());
        } else {
            markerOptions.flat(true);
            markerOptions.icon(icons.countDescriptor(tapped.count));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title("");
        }
        // Only the chosen point gets a new marker, drawn the same way createMarkers draws it.
        tapped.marker = map.addMarker(markerOptions);
    }

    private void removeSquares(HashSet squares) {
        // With no map, nothing is posted and the squares stay in loadedSquares.
        if (map == null) return;
        handler.post(new RemoveSquaresTask(this, squares));
    }

    /**
     * Marker.remove has to run on the main thread, as it does from RemoveSquaresTask. A null
     * square, as for a key that is not loaded, is ignored.
     */
    public void unloadSquare(SquareData square) {
        if (square != null && square.pointKeys != null) {
            HashSet<String> keys = square.pointKeys;
            for (String key : keys) {
                MapPoint point = square.pointsByKey.get(key);
                if (point.marker != null) {
                    ((Marker) point.marker).remove();
                    point.marker = null;
                }
            }
        }
        if (square != null)
            loadedSquares.remove(square.squareKey);
    }

    /** проверить, существует ли такая точка */
    public MapPoint findPoint(String keyCode) {
        // Scans the loaded squares in map order and returns the first point with this key; any
        // exception during the scan is printed and null is returned.
        try {
            SquareData square;
            for (String key : (Set<String>) loadedSquares.keySet()) {
                square = (SquareData) loadedSquares.get(key);
                if (square != null)
                    if (square.pointKeys.contains(keyCode))
                        return square.pointsByKey.get(keyCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ищет среди загруженных объектов точек такие, что лежат в заданной точке.
     * Обычно там одна, но для них вернуть все.
     */
    public List<MapPoint> findPointsAt(LatLng coord) {
        List<MapPoint> result = new ArrayList<MapPoint>();
        // existKeys keeps a point that is listed in more than one loaded square from being
        // returned twice.
        List<String> existKeys = new ArrayList<String>();
        try {
            SquareData square;
            HashSet<String> keys;
            for (String squareKey : (Set<String>) loadedSquares.keySet()) {
                square = (SquareData) loadedSquares.get(squareKey);
                if (square != null) {
                    keys = square.pointKeys;
                    MapPoint item;
                    for (String key : keys) {
                        item = square.pointsByKey.get(key);
                        // Only points that have a marker count, and their position must equal the
                        // coordinate exactly.
                        if (item.marker == null) continue;
                        if (coord.equals(item.getPosition()) &&
                                ! existKeys.contains(key)) {
                            result.add(item);
                            existKeys.add(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
