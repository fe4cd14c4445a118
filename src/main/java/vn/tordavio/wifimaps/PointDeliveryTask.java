/*
 * Hands one map point to the loader's activity as its selected point when run, so the handoff can
 * be posted as a job.
 */
package vn.tordavio.wifimaps;

import vn.tordavio.wifimaps.review.MapPoint;

class PointDeliveryTask implements Runnable {
    final SelectedPointLoader parent;
    final MapPoint point;

    PointDeliveryTask(SelectedPointLoader parent, MapPoint point) {
        this.parent = parent;
        this.point = point;
    }

    @Override
    public void run() {
        parent.activity.setSelectedPoint(point);
    }
}
