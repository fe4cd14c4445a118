package vn.tordavio.wifimaps.ui;

import android.os.Bundle;
import android.os.Handler;

/**
 * Checks if the map fragment already returns a map instance.
 * If so, initializes the map; otherwise repeats this check in 200ms
 * while the activity is not finishing.
 */
class MapReadyPoller implements Runnable {
    final MapFragment fragment;
    final Bundle savedState;
    final Handler handler;

    MapReadyPoller(MapFragment fragment, Bundle savedState, Handler handler) {
        this.fragment = fragment;
        this.savedState = savedState;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Stays null until the SupportMapFragment has its map. The first check runs 100 ms after
        // onViewCreated.
        fragment.map = fragment.mapView.getMap();
        if (fragment.map != null) {
            fragment.initMap(savedState);
            // remove pending callbacks to avoid multiple repetitions of this runnable.
            handler.removeCallbacksAndMessages(null);
        } else {
            // Polling stops once the fragment is detached or the activity is finishing, so initMap
            // never runs for a dead screen.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                handler.postDelayed(this, 200);
        }
    }
}
