package vn.tordavio.wifimaps.map;

import java.util.HashSet;

import vn.tordavio.wifimaps.ui.MapFragment;

class RemoveSquaresTask implements Runnable {

    final HashSet squares;
    final MapSquares owner;

    RemoveSquaresTask(MapSquares owner, HashSet squares) {
        this.owner = owner;
        this.squares = squares;
    }

    @Override
    public void run() {
        // A set that holds every loaded square, also when none is loaded, clears the map in one
        // call and asks the fragment to redraw its routes and marker.
        if (squares.containsAll(owner.loadedSquares.keySet())) {
            owner.map.clear();
            owner.loadedSquares.clear();

            ((MapFragment)owner.fragment).showRoutes();
            ((MapFragment)owner.fragment).showMarker();

        } else {
            // An id that is not loaded yields null, which unloadSquare ignores.
            for (String id : (HashSet<String>)squares) {
                Logger.logDebug("remove square " + id);
                owner.unloadSquare((SquareData)owner.loadedSquares.get(id));
            }
        }
    }

}
