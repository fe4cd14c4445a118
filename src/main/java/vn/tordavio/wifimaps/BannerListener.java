/*
 * Handles banner ad events for an InterstitialController. When a banner loads, it shows or hides
 * the host's banner view according to network connectivity, unless the user has rated the app. In
 * debug mode it shows a toast for each callback.
 */
package vn.tordavio.wifimaps;

import android.view.View;
import android.widget.Toast;

import com.ixmeno.ads.listener.BannerAdListener;
import com.ixmeno.lib.adv.util.NetworkUtils;

import vn.tordavio.wifimaps.map.AppState;

class BannerListener implements BannerAdListener {
    final InterstitialController host;

    BannerListener(InterstitialController host) {
        this.host = host;
    }

    @Override
    public void onAdLoaded() {
        // Rated users' banner visibility is left as it is.
        if (!AppState.isRated) {
            if (NetworkUtils.isConnected(host.activity)) {
                host.bannerView.setVisibility(View.VISIBLE);
            } else {
                host.bannerView.setVisibility(View.GONE);
            }
        }

        // Toasts appear only when AppState.isDebugMode is set, here and in the other callbacks.
        if (AppState.isDebugMode)
            Toast.makeText(host.activity, "banner onAdLoaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad() {
        if (AppState.isDebugMode)
            Toast.makeText(host.activity, "banner onAdFailedToLoad", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClicked() {
        if (AppState.isDebugMode)
            Toast.makeText(host.activity, "banner onAdClicked", Toast.LENGTH_SHORT).show();
    }
}
