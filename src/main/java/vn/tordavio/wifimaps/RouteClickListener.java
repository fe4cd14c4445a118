/*
 * Click adapter: a click on any view it is attached to calls StartActivity.showRoute on the
 * activity given at construction.
 */
package vn.tordavio.wifimaps;

import android.view.View;

/**
 * Forwards clicks to the activity's route action.
 */
class RouteClickListener implements View.OnClickListener {
    final StartActivity activity;

    RouteClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All handling lives in StartActivity; the clicked view is ignored.
        activity.showRoute();
    }
}
