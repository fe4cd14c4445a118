/*
 * Returns the map screen from route mode to point mode when clicked, working only through the
 * state and methods of the StartActivity it holds.
 */
package vn.tordavio.wifimaps;

import android.view.View;

/**
 * On click clears the activity's routes, shows the points and hides the clear-routes button.
 */
class ClearRoutesClickListener implements View.OnClickListener {
    /**
     * The screen whose routes and button are changed; it is set once in the constructor.
     */
    final StartActivity activity;

    ClearRoutesClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearRoutes();
        activity.showPoints();
        // The button's content is cleared before it is hidden; the clicked view is unused.
        activity.clearRoutesButton.clear();
        activity.clearRoutesButton.setVisibility(View.GONE);
    }
}
