/*
 * Copies the three edit fields into the fragment's review on the UI thread, then posts the saving
 * and uploading to the host activity, which must implement RunnableQueue or the cast throws. The
 * review and the manager are read into finals before posting, so the queued work uses the objects
 * current at the click. Only after uploadReviewPhotos returns is finishAfterSend posted back to
 * the UI thread. Nothing at all happens while the fragment has no review.
 */
package vn.tordavio.wifimaps.ui;

import android.app.Activity;
import android.view.View;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.map.PhotoUtils;
import vn.tordavio.wifimaps.map.ReviewManager;
import vn.tordavio.wifimaps.review.Review;

/**
 * Stores the texts; then, off the UI thread, keeps the review and its new photos locally, uploads the
 * photos and the review, and closes the form. A blank review is not sent.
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
		// The check runs after setContent, so the texts just typed decide; the early return queues
		// nothing and leaves the form open.
		if (review.isBlank()) {
			fragment.showAlert(fragment.getString(R.string.reviews_my_review),
					fragment.getString(R.string.reviews_my_blank), true);
			return;
		}
		final Activity activity = fragment.getActivity();
		final ReviewManager manager = fragment.reviewManager;
		((RunnableQueue) activity).post(new Runnable() {
			@Override
			public void run() {
				manager.saveLocalReview(review);
				// The sign and avatar are kept for the next review (Review.loadMyAvatar).
				review.saveAvatar(activity);
				// uploadReviewPhotos reads the pending photos from the disk cache.
				PhotoUtils.savePhotos(activity, review.getPendingFiles());
				manager.uploadReviewPhotos(activity, review);
				// runOnUiThread is used because this Runnable runs wherever the RunnableQueue runs
				// it.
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
