package vn.tordavio.wifimaps;

import android.view.View;

/**
 * On click switches the activity to route mode, shows the points and hides the clear-routes button.
 */
class ClearRoutesClickListener implements View.OnClickListener {
    final StartActivity activity;

    ClearRoutesClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.enableRouteMode();
        activity.showPoints();
        // The button's content is cleared before it is hidden; the clicked view is unused.
        activity.clearRoutesButton.clear();
        activity.clearRoutesButton.setVisibility(View.GONE);
    }
}
