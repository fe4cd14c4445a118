/*
 * Posted by MapSquares to the main looper, it turns each point's MarkerOptions into a Marker on
 * the map and then records the square in loadedSquares, so loadSquares counts the square as loaded
 * only once its markers are shown.
 */
package vn.tordavio.wifimaps.map;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashSet;

import vn.tordavio.wifimaps.review.MapPoint;

class ShowSquareTask implements Runnable {
    final MapSquares owner;
    final SquareData square;

    ShowSquareTask(MapSquares owner, SquareData square) {
        this.owner = owner;
        this.square = square;
    }

    @Override
    public void run() {
        HashSet<String> keys = square.pointKeys;
        for (String key: keys) {
            MapPoint point = square.pointsByKey.get(key);
            point.marker = owner.map.addMarker((MarkerOptions)point.marker);
        }
        owner.loadedSquares.put(square.squareKey, square);
    }

}
