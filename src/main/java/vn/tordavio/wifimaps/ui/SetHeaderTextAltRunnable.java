package vn.tordavio.wifimaps.ui;

/**
 * Runs on the UI thread: shows the form's title and the address found for the location.
 */
class SetHeaderTextAltRunnable extends SetHeaderTextRunnable {

	SetHeaderTextAltRunnable(ReviewFragment reviewFragment) {
		super(reviewFragment);
	}
}
