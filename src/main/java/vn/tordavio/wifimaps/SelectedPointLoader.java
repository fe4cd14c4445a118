/*
 * Background task that passes the activity's selected point to SquareRepository.refreshPoint and
 * hands a matching result to PointDeliveryTask on the UI thread. activity.selectedPoint is read
 * twice, before and after the load, and MapPoint.equals compares only keys.
 */
package vn.tordavio.wifimaps;

import vn.tordavio.wifimaps.map.SquareRepository;
import vn.tordavio.wifimaps.review.MapPoint;

/**
 * Reloads the selected point when run off the main thread.
 * If the result still matches the selected point, hands it to the UI thread.
 */
class SelectedPointLoader implements Runnable {
    final StartActivity activity;

    SelectedPointLoader(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A new repository is built on each run from the application context.
        final MapPoint point = new SquareRepository(activity.getApplicationContext())
                .refreshPoint(activity.selectedPoint);
        // selectedPoint may change during the reload, so a result for an older point is dropped.
        if (point != null && point.equals(activity.selectedPoint)) {
            // setSelectedPoint touches the UI, so it is posted to the UI thread.
            activity.runOnUiThread(new PointDeliveryTask(this, point));
        }
    }
}
