/*
 * Wraps initReview in a Runnable so it can be queued; the fragment is read when it runs.
 */
package vn.tordavio.wifimaps.ui;

/**
 * Runs on the host's RunnableQueue: loads the review of the fragment's network into the form.
 */
class UpdateDataRunnable implements Runnable {
	final ReviewFragment fragment;

	UpdateDataRunnable(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void run() {
		fragment.initReview();
	}
}
