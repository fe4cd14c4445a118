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
		// Embedded in StartActivity the form is hidden; on its own screen (MyReviewActivity) that
		// screen closes, as after sending.
		if (fragment.getActivity() instanceof StartActivity) {
			((StartActivity) fragment.getActivity()).hideMyReview();
		} else {
			fragment.getActivity().finish();
		}
	}
}
