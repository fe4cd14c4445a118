/*
 * Closes the given MessageDialogFragment on any click; the dialog's default button listener.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final MessageDialogFragment fragment;

	DismissClickListener(MessageDialogFragment dialogFragment) {
		fragment = dialogFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.dismiss();
	}
}
