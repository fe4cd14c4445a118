package vn.tordavio.wifimaps.common;

/**
 * What the map screen does for the point panel: show the my-review form, show the reviews, or
 * route to the point.
 */
public interface MapListener {
    void showMyReview();

    boolean isEmpty();

    void showReviews();

    void showRoute();
}
