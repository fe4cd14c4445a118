/*
 * Source of map review data: reopening, load state, count and reviews per point key.
 */
package vn.tordavio.wifimaps.common;

import vn.tordavio.wifimaps.review.Review;

public interface MapDataSource {
    MapDataSource reopen();

    boolean isLoaded();
    int getCount();

    Review[] getReviewsFor(String pointKey);
}
