/*
 * Reads fragment.address when it runs, not when it is built, so the header shows the address
 * current at that moment.
 */
package vn.tordavio.wifimaps.ui;

import vn.tordavio.wifimaps.R;

/**
 * Runs on the UI thread: shows the form's title and the address.
 */
class SetHeaderTextRunnable implements Runnable {
	final ReviewFragment fragment;

	SetHeaderTextRunnable(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void run() {
		fragment.actionBarTitle.setText(R.string.reviews_my_review);
		fragment.addressText.setText(fragment.address);
	}
}
