/*
 * Always builds a Review, whatever type the Bundle records.
 */
package vn.tordavio.wifimaps.review;

import android.os.Bundle;

/**
 * Restores reviews written with Review.toBundle.
 */
public class ReviewBundleCodec {
    public static BaseReview fromBundle(Bundle b) {
        return new Review(b);
    }
}
