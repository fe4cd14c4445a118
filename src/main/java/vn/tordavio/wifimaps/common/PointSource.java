package vn.tordavio.wifimaps.common;

import vn.tordavio.wifimaps.review.MapPoint;

/**
 * Supplies the current map point and takes the spot type chosen for it.
 */
public interface PointSource {
    /**
     * Sets the spot type chosen for the current point.
     *
     * @param type Ordinal of the chosen SpotType.
     */
    void setSpotType(int type);

    MapPoint getPoint();
}
