package vn.tordavio.wifimaps.map;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.attachment.AttachmentList;
import vn.tordavio.wifimaps.attachment.ImageAttachment;

/**
 * Fills dialog.image from the disk cache or server, then posts the display and the title to the
 * dialog's views.
 */
class PhotoLoadTask implements Runnable {
    final PhotoDialogFragment dialog;

    PhotoLoadTask(PhotoDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        AttachmentList images = PhotoUtils.loadPhotos(new AttachmentList(dialog.image));
        // The bitmap is taken only when exactly one image with the same key came back. Otherwise
        // PhotoShowTask may show the error picture.
        if (images.size() == 1 &&
                ((ImageAttachment) images.get(0)).getKey().equals(dialog.image.getKey())) {
            dialog.image.setBitmap(((ImageAttachment) images.get(0)).getBitmap());
        }

        dialog.getView().findViewById(R.id.im_image).post(new PhotoShowTask(this));
        // The title, like the display, is set on the UI thread.
        dialog.getView().post(new Runnable() {
            @Override
            public void run() {
                dialog.getDialog().setTitle(
                        dialog.getString(R.string.reviews_reviews));
            }
        });
    }
}
