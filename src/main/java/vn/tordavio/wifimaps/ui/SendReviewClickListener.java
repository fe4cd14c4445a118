package vn.tordavio.wifimaps.ui;

import android.app.Activity;
import android.view.View;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.map.PhotoDiskCache;
import vn.tordavio.wifimaps.map.PhotoUtils;
import vn.tordavio.wifimaps.map.ReviewManager;
import vn.tordavio.wifimaps.review.Review;

/**
 * Stores the texts, keeps the review and its new photos locally, then uploads the photos and the
 * review off the UI thread and closes the form. A blank review is not sent.
 */
class SendReviewClickListener implements View.OnClickListener {
	final ReviewFragment fragment;

	SendReviewClickListener(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void onClick(View v) {
		final Review review = fragment.review;
		if (review == null) {
			return;
		}
		review.setContent(fragment.titleEdit.getText().toString(),
				fragment.summaryEdit.getText().toString(),
				fragment.signEdit.getText().toString());
		if (review.isBlank()) {
			fragment.postFields(fragment.getString(R.string.reviews_my_review),
					fragment.getString(R.string.reviews_my_blank), true);
			return;
		}
		final Activity activity = fragment.getActivity();
		final ReviewManager manager = fragment.reviewManager;
		manager.saveLocalReview(review);
		// The sign and avatar are kept for the next review (Review.loadMyAvatar).
		review.saveAvatar(activity);
		// uploadReviewPhotos reads the pending photos from the disk cache.
		if (PhotoDiskCache.getCacheDir() == null) {
			PhotoDiskCache.init(activity);
		}
		PhotoUtils.savePhotos(activity, review.getPendingFiles());
		((RunnableQueue) activity).post(new Runnable() {
			@Override
			public void run() {
				manager.uploadReviewPhotos(activity, review);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fragment.finishAfterSend();
					}
				});
			}
		});
	}
}
