/*
 * Click listener for the add-image buttons that opens a content picker for any image type.
 */
package vn.tordavio.wifimaps.ui;

import android.content.Intent;
import android.view.View;

/**
 * Starts an image pick for the clicked add button; the result comes back as request 301.
 */
class ImagePickClickListener implements View.OnClickListener {
	final ReviewFragment fragment;

	ImagePickClickListener(ReviewFragment reviewFragment) {
		fragment = reviewFragment;
	}

	@Override
	public void onClick(View v) {
		// The id tells importImage whether the image is the avatar or a picture.
		fragment.pendingImageTarget = v.getId();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// 301 is the request code that the fragment's result handling has to match.
		fragment.startActivityForResult(intent, 301);
	}
}
