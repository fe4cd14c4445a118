/*
 * Handles the events of one interstitial ad for an InterstitialController. It shows the ad once
 * loaded if asked to. On close it either finishes the host activity after saving an exit flag, or
 * opens a queued activity. A click on an offline-mode ad disables the offline finish-time ad, and
 * for two click actions it also runs the close handling at once.
 */
package vn.tordavio.wifimaps;

import android.content.Intent;
import android.widget.Toast;

import com.ixmeno.ads.listener.InterstitialAdListener;
import com.ixmeno.lib.adv.AdMode;
import com.ixmeno.lib.adv.AdSettings;
import com.ixmeno.lib.adv.OfflineClickAction;
import vn.tordavio.wifimaps.map.Logger;

import vn.tordavio.wifimaps.map.AppState;
import vn.tordavio.wifimaps.map.CommonPrefs;

class InterstitialEventListener implements InterstitialAdListener {
    final InterstitialController host;
    /**
     * Fixed per ad, because each loadInterstitial builds a new listener.
     */
    final boolean showOnLoad;

    InterstitialEventListener(InterstitialController host, boolean showOnLoad) {
        this.host = host;
        this.showOnLoad = showOnLoad;
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {
        Logger.logDebug("interstitial loaded");
        if (showOnLoad) {
            // showInterstitial also loads a replacement with showOnLoad false, so auto-showing
            // does not repeat.
            host.showInterstitial();
        }
    }

    @Override
    public void onAdFailedToLoad() {
        Logger.logDebug("interstitial failed to load");
        if (AppState.isDebugMode)
            Toast.makeText(host.activity, "onAdFailedToLoad", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        // finishAfterAd takes precedence over nextActivity, and the exit flag is saved before
        // finish.
        if (host.finishAfterAd) {
            CommonPrefs.getInstance(host.activity).setExit(true);
            host.activity.finish();
        } else if (host.nextActivity != null) {
            host.activity.startActivity(new Intent(host.activity, host.nextActivity));
            // Cleared so a later close does not open it again.
            host.nextActivity = null;
        }

        if (AppState.isDebugMode)
            Toast.makeText(host.activity, "onAdClosed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClicked() {
        if (host.interstitial.getMode() == AdMode.OFFLINE) {
            if (AdSettings.offlineClickAction == OfflineClickAction.NOTIBAR_ONCONN
                    || AdSettings.offlineClickAction == OfflineClickAction.OPEN_GP_ONCONN) {
                // For these two offline click actions the close handling runs right away, which
                // may finish the activity or start nextActivity.
                onAdClosed();
            }
            host.disableAds();
        }

        if (AppState.isDebugMode)
            Toast.makeText(host.activity, "onAdClicked", Toast.LENGTH_SHORT).show();
    }
}
