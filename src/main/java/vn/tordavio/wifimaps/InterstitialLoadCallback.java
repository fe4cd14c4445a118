package vn.tordavio.wifimaps;

import android.os.Bundle;

import com.ixmeno.ads.AdsReadyListener;

/**
 * Runs once AdsManager is ready. showImmediately carries app_started into restoreState.
 */
class InterstitialLoadCallback implements AdsReadyListener {
    final InterstitialController host;
    final boolean showImmediately;
    final Bundle savedInstanceState;

    InterstitialLoadCallback(InterstitialController host, boolean showImmediately,
            Bundle savedInstanceState) {
        this.host = host;
        this.showImmediately = showImmediately;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onReady() {
        // The interstitial state is restored before the banner is created.
        host.restoreState(showImmediately, savedInstanceState);
        host.loadBanner();
    }
}
