/*
 * The bar registers itself as its own change listener in the constructor, so setting another
 * listener through setOnRatingBarChangeListener would end all reports; setOnRateChange is the hook
 * to use. With a step of one the float rating casts to an int without loss, for example 3.0 to 3.
 */
package vn.tordavio.wifimaps.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five whole stars. Each change made by the user is reported to the RateChangeListener.
 */
public class IxmenoRatingBarView extends RatingBar implements RatingBar.OnRatingBarChangeListener {
	private RateChangeListener listener;

	public IxmenoRatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumStars(5);
		setStepSize(1);
		setOnRatingBarChangeListener(this);
	}

	public void setOnRateChange(RateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// setRating from code is not reported.
		if (fromUser && listener != null) {
			listener.onRateChange((int) rating);
		}
	}
}
