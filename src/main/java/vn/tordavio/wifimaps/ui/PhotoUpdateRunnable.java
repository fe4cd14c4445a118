/*
 * Redraws one picture slot from the review's file count.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

/**
 * Runs on the UI thread: shows picture slot 0..2. A used slot shows its thumb and its delete
 * button; the next free slot shows the add button.
 */
class PhotoUpdateRunnable implements Runnable {
	final ReviewFragment fragment;
	final int slot;

	PhotoUpdateRunnable(ReviewFragment reviewFragment, int slot) {
		fragment = reviewFragment;
		this.slot = slot;
	}

	@Override
	public void run() {
		int count = fragment.review.getFileCount();
		fragment.pictureImages[slot].setImageBitmap(fragment.review.getThumbBitmap(slot));
		// Example: with two pictures, slots 0 and 1 show delete buttons and slot 2 the add button;
		// with three, no add button shows.
		fragment.addImages[slot].setVisibility(slot == count ? View.VISIBLE : View.GONE);
		fragment.deleteViews[slot].setVisibility(slot < count ? View.VISIBLE : View.GONE);
	}
}
