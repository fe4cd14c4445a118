/*
 * Callback of IxmenoRatingBarView, which reports whole-star ratings as ints.
 */
package vn.tordavio.wifimaps.ui.views;

/**
 * Receives the rating that the user has chosen.
 */
public interface RateChangeListener {
	void onRateChange(int rating);
}
