package vn.tordavio.wifimaps.common;

import vn.tordavio.wifimaps.review.MapPoint;

/**
 * Supplies map points; how many to prepare is set through setPointCount.
 */
public interface PointSource {
    /**
     * Simple set up of max point count.
     *
     * @param count Number of point to be ready for.
     */
    void setPointCount(int count);

    MapPoint getPoint();
}
