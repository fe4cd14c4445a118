/*
 * Turns a burst of map changes into one refresh. setZoom records the zoom, the visible bounds and
 * the time, and the background loop, polling every 300 ms, calls owner.loadSquares once a second
 * has passed with no newer setZoom. Cancelling the task ends the loop.
 */
package vn.tordavio.wifimaps.map;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;

class SquareRefreshTask extends AsyncTask {
    // Written by setZoom on the UI thread and read by the loop, so each write is seen there.
    private volatile LatLngBounds bounds;
    private volatile int zoom;
    private volatile long lastRefreshTime;

    final MapSquares owner;
    SquareRefreshTask(MapSquares owner) { this.owner = owner; }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        lastRefreshTime = Clock.now();
        bounds = owner.map.getProjection().getVisibleRegion().latLngBounds;
    }

    protected Void refreshLoop(Void... params) {
        while (! isCancelled()) {
            // A lastRefreshTime of 0 means no request is pending, and a zoom of 0 means no zoom is
            // known yet.
            if (lastRefreshTime != 0 && zoom > 0) {
                // A setZoom at time t is served by the first poll after t + 1000, so about 1.0 to
                // 1.3 s later. Clearing the stamp before loading lets a setZoom made during the
                // load schedule another one.
                if (Clock.now() > lastRefreshTime + 1000) {
                    //pause 1 second elapsed since last refresh request
                    lastRefreshTime = 0;
                    owner.loadSquares(bounds, zoom);
                }
            }
            if (isCancelled())
                break;

            try {
                // An interrupt, as from cancel(true), ends the loop.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return refreshLoop((Void[]) params);
    }

}
