/*
 * Empty callbacks, as in Play Services, but without onAdOpened.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Play Services' AdListener, plain, for running the app under Robolectric.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
