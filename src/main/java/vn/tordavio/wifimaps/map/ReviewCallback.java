/*
 * Receives the user's own review and the fetched reviews for a point.
 */
package vn.tordavio.wifimaps.map;

import vn.tordavio.wifimaps.review.Review;

public abstract class ReviewCallback {
	public abstract void onReviewsLoaded(Review myReview, Review[] reviews);
}
