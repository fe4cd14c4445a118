/*
 * Copies the title, summary and signature fields of a ReviewFragment into its review when one of
 * them loses focus. If no review exists yet, it first asks the host activity, as a PointSource,
 * for its current point and, when there is one, builds the review through setSpot and initReview.
 * Any exception is swallowed.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

import vn.tordavio.wifimaps.common.PointSource;
import vn.tordavio.wifimaps.review.MapPoint;

class FieldFocusListener implements View.OnFocusChangeListener {
	final ReviewFragment fragment;

	FieldFocusListener(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// stores the entered texts into the review when a field loses focus
		try {
			if (fragment.review != null) {
				if (!hasFocus && fragment.summaryEdit != null
						&& fragment.signEdit != null
						&& fragment.titleEdit != null) {
					fragment.review.setContent(
							fragment.titleEdit.getText().toString(),
							fragment.summaryEdit.getText().toString(),
							fragment.signEdit.getText().toString());
				}
			} else {
				// A host that is not a PointSource throws ClassCastException here, caught below.
				PointSource act = (PointSource) fragment.getActivity();
				final MapPoint point = act.getPoint();
				if (point != null) {
					fragment.setSpot(point);
					fragment.initReview();
					if (!hasFocus && fragment.summaryEdit != null
							&& fragment.signEdit != null
							&& fragment.titleEdit != null) {
						fragment.review.setContent(
								fragment.titleEdit.getText().toString(),
								fragment.summaryEdit.getText().toString(),
								fragment.signEdit.getText().toString());
					}
				}
			}
		} catch (Exception e) {
			// pass
		}
	}
}
