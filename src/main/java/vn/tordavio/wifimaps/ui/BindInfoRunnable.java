/*
 * Copies the fragment's current review into the form's views, turning the spot type into its
 * display name through the fragment's ReviewManager.
 */
package vn.tordavio.wifimaps.ui;

import vn.tordavio.wifimaps.review.Review;

/**
 * Runs on the UI thread: puts the network's id and the review's rating, spot type, title, text and
 * sign into the form.
 */
class BindInfoRunnable implements Runnable {
	final ReviewFragment fragment;

	BindInfoRunnable(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void run() {
		// Posted from a loader thread: the form's view may have been destroyed meanwhile.
		if (fragment.getView() == null) {
			return;
		}
		// fragment.review must already be set here, because it is read without a null check.
		Review review = fragment.review;
		fragment.ssidText.setText(review.getNetId());
		// The profile code is used directly as the number of stars.
		fragment.ratingBar.setRating(review.getProfileCode());
		fragment.spotTypeButton.setText(fragment.reviewManager.displayName(review.getProfileType()));
		fragment.titleEdit.setText(review.getProfileName());
		fragment.summaryEdit.setText(review.getText());
		fragment.signEdit.setText(review.getSign());
	}
}
