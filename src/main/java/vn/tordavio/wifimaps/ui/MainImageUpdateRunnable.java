/*
 * Refreshes the sign image and its add and delete buttons from the review's big avatar.
 */
package vn.tordavio.wifimaps.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Runs on the UI thread: shows the big avatar, or else the initials avatar. Only a big avatar can
 * be deleted; without one the add button shows.
 */
class MainImageUpdateRunnable implements Runnable {
	final ReviewFragment fragment;
	final boolean noBigAvatar;

	MainImageUpdateRunnable(ReviewFragment reviewFragment, boolean noBigAvatar) {
		fragment = reviewFragment;
		this.noBigAvatar = noBigAvatar;
	}

	@Override
	public void run() {
		// When noBigAvatar is set the bitmap is never fetched; a null bitmap from the review is
		// handled the same way and falls back to fragment.avatar.
		Bitmap big = noBigAvatar ? null : fragment.review.getBigAvatarBitmap();
		fragment.signImage.setImageBitmap(big != null ? big : fragment.avatar);
		fragment.deleteSignView.setVisibility(big != null ? View.VISIBLE : View.GONE);
		fragment.addSignImage.setVisibility(big != null ? View.GONE : View.VISIBLE);
	}
}
