package vn.tordavio.wifimaps.ui;

import android.view.View;

import vn.tordavio.wifimaps.StartActivity;

class BackClickListener implements View.OnClickListener {
	final ReviewFragment fragment;

	BackClickListener(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void onClick(View v) {
		// The host must be StartActivity, otherwise the cast throws.
		StartActivity activity = (StartActivity) fragment.getActivity();
		activity.hideMyReview();
	}
}
