/*
 * Queued task that passes a picked-image result Intent to the fragment's importImage; in
 * MyReviewActivity the queue is a thread pool.
 */
package vn.tordavio.wifimaps.ui;

import android.content.Intent;

/**
 * Runs on the host's RunnableQueue: imports the picked image into the review.
 */
class ImageLoadRunnable implements Runnable {
	final ReviewFragment fragment;
	final Intent intent;

	ImageLoadRunnable(ReviewFragment reviewFragment, Intent intent) {
		fragment = reviewFragment;
		this.intent = intent;
	}

	@Override
	public void run() {
		fragment.importImage(intent);
	}
}
