/*
 * Click handler that moves the map of the held StartActivity to the current location, leaving the
 * move itself to the activity's map fragment.
 */
package vn.tordavio.wifimaps;

import android.view.View;

/**
 * Moves the activity's map to the current location on click.
 */
class MyLocationClickListener implements View.OnClickListener {
    /**
     * mapFragment is read through the activity on every click, so a fragment attached later is
     * picked up.
     */
    final StartActivity activity;

    MyLocationClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the activity has no map fragment.
        if (activity.mapFragment != null) {
            activity.mapFragment.moveToCurrentLocation();
        }
    }
}
