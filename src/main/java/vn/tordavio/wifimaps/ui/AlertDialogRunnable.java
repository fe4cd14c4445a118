/*
 * UI-thread task that shows a titled message dialog whose only OK button just closes it;
 * cancelable decides whether back or a tap outside also closes it.
 */
package vn.tordavio.wifimaps.ui;

import android.app.AlertDialog;

/**
 * Runs on the UI thread: shows a message with an OK button.
 */
class AlertDialogRunnable implements Runnable {
	final ReviewFragment fragment;
	final String title;
	final String message;
	final boolean cancelable;

	AlertDialogRunnable(ReviewFragment reviewFragment, String title, String message,
			boolean cancelable) {
		fragment = reviewFragment;
		this.title = title;
		this.message = message;
		this.cancelable = cancelable;
	}

	@Override
	public void run() {
		// Skipped when the fragment is no longer attached, because the dialog needs an activity
		// context.
		if (fragment.getActivity() != null) {
			new AlertDialog.Builder(fragment.getActivity()).setTitle(title)
					.setMessage(message).setCancelable(cancelable)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
