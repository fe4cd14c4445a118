/*
 * On click, takes the image identifier from the clicked view's tag, wraps it as a big-size
 * ImageAttachment and shows it in a PhotoDialogFragment under the tag "image".
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

import vn.tordavio.wifimaps.attachment.ImageAttachment;
import vn.tordavio.wifimaps.attachment.ImageSize;
import vn.tordavio.wifimaps.map.PhotoDialogFragment;

class SpotImageClickListener implements View.OnClickListener {
    final ReviewsFragment fragment;

    SpotImageClickListener(ReviewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold a String, or the cast throws.
        PhotoDialogFragment.newInstance(
                new ImageAttachment((String) v.getTag(), ImageSize.IS_BIG)).show(
                fragment.getFragmentManager(), "image");
    }
}
