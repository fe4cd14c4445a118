/*
 * Runs on the UI thread, posted by PhotoLoadTask through the image view, and shows the image's
 * bitmap or, when loading produced none, the connection-lost drawable.
 */
package vn.tordavio.wifimaps.map;

import android.widget.ImageView;

import vn.tordavio.wifimaps.R;

class PhotoShowTask implements Runnable {
    final PhotoLoadTask task;

    PhotoShowTask(PhotoLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.dialog.image.getBitmap() != null) {
            ((ImageView) task.dialog.getView().findViewById(R.id.im_image)).
                    setImageBitmap(task.dialog.image.getBitmap());
        } else {
            ((ImageView) task.dialog.getView().findViewById(R.id.im_image)).
                    setImageResource(R.drawable.error_connectionlost);
        }
    }
}
