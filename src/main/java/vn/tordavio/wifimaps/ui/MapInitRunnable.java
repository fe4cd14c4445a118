/*
 * Runs MapFragment.findViews when the activity's queue executes it.
 */
package vn.tordavio.wifimaps.ui;

class MapInitRunnable implements Runnable {
    final MapFragment fragment;

    MapInitRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.findViews();
    }
}
