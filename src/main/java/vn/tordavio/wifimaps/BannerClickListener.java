package vn.tordavio.wifimaps;

import android.view.View;

/**
 * Moves the activity's map to the current location on click.
 */
class BannerClickListener implements View.OnClickListener {
    final StartActivity activity;

    BannerClickListener(StartActivity activity) {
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
