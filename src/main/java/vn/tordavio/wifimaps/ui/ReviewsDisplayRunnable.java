/*
 * Both conditions are read on the main thread when the result is delivered: the fragment's
 * adapter, which is null once its view is destroyed, and its point, which MapPoint.equals compares
 * by key.
 */
package vn.tordavio.wifimaps.ui;

import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.Review;

/**
 * Runs on the UI thread: hands the server's reviews of a point to the list, unless another point
 * has been chosen meanwhile, and then hides the progress view.
 */
class ReviewsDisplayRunnable implements Runnable {
    final ReviewsFragment reviewsFragment;
    final MapPoint point;
    final Review[] reviews;

    ReviewsDisplayRunnable(ReviewsFragment reviewsFragment, MapPoint point, Review[] reviews) {
        this.reviewsFragment = reviewsFragment;
        this.point = point;
        this.reviews = reviews;
    }

    @Override
    public void run() {
        // When either condition fails nothing happens, so the progress view stays as it was.
        if (reviewsFragment.adapter != null && point.equals(reviewsFragment.point)) {
            reviewsFragment.adapter.addReviews(reviews);
            reviewsFragment.adapter.notifyDataSetChanged();
            new HideProgressRunnable(this).run();
        }
    }
}
