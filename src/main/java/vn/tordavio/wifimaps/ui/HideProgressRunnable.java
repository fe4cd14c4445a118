/*
 * Hides the reviews fragment's progress view; hideProgress does nothing once that view has been
 * destroyed.
 */
package vn.tordavio.wifimaps.ui;

/**
 * Runnable that hides the progress indicator of the owner's reviews fragment.
 */
class HideProgressRunnable implements Runnable {
    final ReviewsDisplayRunnable owner;

    HideProgressRunnable(ReviewsDisplayRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reviewsFragment.hideProgress();
    }
}
