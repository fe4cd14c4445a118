/*
 * Stores a rating change as the main profile code of the review, passing null as the second
 * argument.
 */
package vn.tordavio.wifimaps.ui;

import vn.tordavio.wifimaps.ui.views.RateChangeListener;

/**
 * Stores the chosen rating as the review's profile code.
 */
class RatingSelectListener implements RateChangeListener {
	final ReviewFragment fragment;

	RatingSelectListener(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void onRateChange(int rating) {
		// Ratings set before a review is loaded are dropped.
		if (fragment.review != null) {
			fragment.review.setProfileCodes((short) rating, null);
		}
	}
}
