/*
 * Redraws the new picture's slot and, when there is one, the next slot, which now gets the add
 * button.
 */
package vn.tordavio.wifimaps.ui;

/**
 * Runs on the UI thread after a picture was added: refreshes its slot and the next one.
 */
class ReloadItemRunnable implements Runnable {
	final ReviewFragment fragment;
	final int fileCount;

	ReloadItemRunnable(ReviewFragment reviewFragment, int fileCountAfterAdd) {
		fragment = reviewFragment;
		fileCount = fileCountAfterAdd;
	}

	@Override
	public void run() {
		new PhotoUpdateRunnable(fragment, fileCount - 1).run();
		// Example: with three slots and fileCount 3 only slot 2 is updated, because there is no
		// slot 3.
		if (fileCount < fragment.pictureImages.length) {
			new PhotoUpdateRunnable(fragment, fileCount).run();
		}
	}
}
