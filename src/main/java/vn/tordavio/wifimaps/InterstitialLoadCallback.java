/*
 * Bridges the ad SDK's ready signal to the controller. On ready it restores or starts the
 * interstitial from the stored intent data, then creates the banner.
 */
package vn.tordavio.wifimaps;

import android.os.Bundle;

import com.ixmeno.ads.AdsReadyListener;

/**
 * Runs once AdsManager is ready and hands fromPendingIntent on to restoreState.
 */
class InterstitialLoadCallback implements AdsReadyListener {
    final InterstitialController host;
    final boolean fromPendingIntent;
    final Bundle extras;

    InterstitialLoadCallback(InterstitialController host, boolean fromPendingIntent,
            Bundle extras) {
        this.host = host;
        this.fromPendingIntent = fromPendingIntent;
        this.extras = extras;
    }

    @Override
    public void onReady() {
        host.restoreState(fromPendingIntent, extras);
        // Each ready callback builds a new banner, destroying any earlier one.
        host.loadBanner();
    }
}
