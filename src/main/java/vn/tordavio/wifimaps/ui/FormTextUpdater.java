/*
 * Writes the fragment's current address into its address view, so it must run on the UI thread.
 */
package vn.tordavio.wifimaps.ui;

/**
 * Runs on the UI thread: shows the address in the form.
 */
class FormTextUpdater implements Runnable {
	final ReviewFragment fragment;

	FormTextUpdater(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void run() {
		fragment.addressText.setText(fragment.address);
	}
}
