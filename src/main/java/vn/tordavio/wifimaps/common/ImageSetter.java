/*
 * Runnable that puts either a bitmap or a drawable resource into an ImageView, so the update can
 * be posted to run later.
 */
package vn.tordavio.wifimaps.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets the passed image on an ImageView when run.
 */
public class ImageSetter implements Runnable {
    /**
     * Zero means no resource; if the bitmap is also null, run clears the image.
     */
    private int imageResId = 0;
    private ImageView imageView;
    private Bitmap bitmap;

    public ImageSetter(ImageView imageView, int resId) {
        this.imageView = imageView;
        this.imageResId = resId;
    }

    public ImageSetter(ImageView imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A bitmap wins, though each constructor sets only one of the two sources.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (imageResId != 0) {
            imageView.setImageResource(imageResId);
        } else { // reset
            imageView.setImageBitmap(null);
        }
    }
}
