/*
 * One listener shared by the avatar's delete button and each picture's delete button; the clicked
 * view is matched by identity.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

import vn.tordavio.wifimaps.attachment.ImageAttachment;

/**
 * Removes the avatar or picture N, whichever delete button was clicked.
 */
class DeleteClickListener implements View.OnClickListener {
	final ReviewFragment fragment;

	DeleteClickListener(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void onClick(View v) {
		// Clicks before a review is loaded are ignored.
		if (fragment.review == null) {
			return;
		}
		if (v == fragment.deleteSignView) {
			fragment.review.setAvatar((ImageAttachment) null);
			fragment.updateAvatar();
			return;
		}
		for (int i = 0; i < fragment.deleteViews.length; i++) {
			if (v == fragment.deleteViews[i]) {
				fragment.review.removeFile(i);
				// Every slot is redrawn because removing a picture changes the file count, which
				// decides where the add and delete buttons show.
				for (int slot = 0; slot < fragment.pictureImages.length; slot++) {
					new PhotoUpdateRunnable(fragment, slot).run();
				}
			}
		}
	}
}
