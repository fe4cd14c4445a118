/*
 * Builds a new SpotTypeFragment dialog on every click and shows it in the fragment's manager under
 * the tag "spottypes", so each click opens a fresh picker.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

import vn.tordavio.wifimaps.review.SpotType;

class SpotTypeButtonListener implements View.OnClickListener {
	final ReviewFragment fragment;

	SpotTypeButtonListener(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void onClick(View v) {
		// Opens the spot type picker with the review's type preselected, or PST_UNKNOWN without a
		// review. The choice comes back through this fragment as listener.
		SpotTypeFragment spotTypeFragment = new SpotTypeFragment();
		spotTypeFragment.setListener(fragment);
		if (fragment.review == null) {
			// selectItem takes an int, so both branches pass a SpotType ordinal rather than the
			// enum value.
			spotTypeFragment.selectItem(SpotType.PST_UNKNOWN
					.ordinal());
		} else {
			spotTypeFragment.selectItem(fragment.review
					.getProfileType().ordinal());
		}
		spotTypeFragment.show(fragment.getFragmentManager(),
				"spottypes");
	}
}
