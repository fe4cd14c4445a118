/*
 * Drives the interstitial and banner ads of one activity. initAds starts the ad SDK, and its ready
 * callback calls restoreState and then loadBanner. restoreState loads an interstitial either from
 * a pending intent's extras or by network state and SDK flags. showInterstitial shows a loaded ad
 * and starts loading the next one. showInterstitialOnFinish lets a caller swap finishing for an ad
 * by setting finishAfterAd, so the listener finishes the activity when the ad closes. The
 * listeners read and write the package-private fields directly.
 */
package vn.tordavio.wifimaps;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixmeno.ads.AdsManager;
import com.ixmeno.ads.view.BannerView;
import com.ixmeno.ads.view.InterstitialAd;
import com.ixmeno.lib.adv.util.NetworkUtils;
import vn.tordavio.wifimaps.map.Logger;

import vn.tordavio.wifimaps.map.AppState;

public class InterstitialController {
    final Activity activity;

    protected BannerView bannerView;
    /**
     * Newest ad from loadInterstitial; null until the first load, or when the SDK returns none.
     */
    InterstitialAd interstitial;

    /**
     * Set only by showInterstitialOnFinish; when set, closing an ad finishes the activity.
     */
    boolean finishAfterAd;
    /**
     * The listener starts this activity and clears it on close, when finishAfterAd is not set.
     */
    Class nextActivity;

    /**
     * Comes from the pending-intent extras; lets the finish-time ad show whatever the network
     * state or SDK flags are.
     */
    private boolean showPendingAd;
    /**
     * Set once an offline ad is clicked; blocks only the offline finish-time branch.
     */
    private boolean adDisabled;


    public InterstitialController(Activity activity) {
        this.activity = activity;
    }


    /**
     * Rated users get no AdsManager.init, so no ready callback, banner or interstitial follows.
     * fromPendingIntent is handed on as the restore flag.
     */
    public void initAds(boolean fromPendingIntent, @Nullable Bundle extras) {
        if (!AppState.isRated) {
            AdsManager.init(activity, new InterstitialLoadCallback(this, fromPendingIntent, extras));
        }
    }

    final void loadBanner() {
        // The old banner is destroyed before the field is overwritten.
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = AdsManager.createBanner(activity, new BannerListener(this));
    }

    // not really show ad -- just load (see interstitial instance) and show as soon as it is loaded
    private void loadInterstitial(boolean showOnLoad, boolean forced) {
        Logger.logDebug("trying to load interstitial, show immediatly = " + showOnLoad + " forced = " + forced);
        interstitial = AdsManager.createInterstitial(activity, new InterstitialEventListener(this, showOnLoad), forced);
        if (interstitial != null) {
            interstitial.load();
        }
    }


    final void disableAds() {
        adDisabled = true;
    }


    private boolean isAdDisabled() {
        return adDisabled;
    }

    /**
     * With fromPendingIntent set but no extras, nothing is loaded at all.
     */
    final void restoreState(boolean fromPendingIntent, @Nullable Bundle extras) {
        if (fromPendingIntent) {
            if (extras != null) {
                boolean showOnLoad     = extras.getBoolean("act_pend_ad1");
                showPendingAd          = extras.getBoolean("act_pend_ad2");
                String param           = extras.getString("act_pend_link");
                if (param != null && !param.isEmpty() && param.contains("activity://")) {
                    showOnLoad = false;
                }
                loadInterstitial(showOnLoad, true);
            }
        } else {
            initInterstitial();
        }
    }

    private void initInterstitial() {
        boolean isOnline = NetworkUtils.isConnected(activity);

        Logger.logDebug("init interstitial, connected = " + isOnline +
                " IxmenoAds.getIsOnlineIntEnabled_AtStart() = " + AdsManager.isOnlineIntEnabledAtStart() +
                " IxmenoAds.getIsOfflineIntEnabled_AtStart() = " + AdsManager.isOfflineIntEnabledAtStart());

        // True only when the start flag for the current connectivity is on, e.g. offline with the
        // offline start flag on.
        boolean showatStart = isOnline && AdsManager.isOnlineIntEnabledAtStart()
                || !isOnline && AdsManager.isOfflineIntEnabledAtStart();
        // Offline always loads; online needs at least one online flag to be on.
        if (!isOnline || AdsManager.isOnlineIntEnabledAtStart() || AdsManager.isOnlineIntEnabledOther()
                || AdsManager.isOnlineIntEnabledAtFinish()) {
            loadInterstitial(showatStart, false);
        }
    }

    final void showInterstitial() {
        if ((interstitial != null) && interstitial.isLoaded()) {
            Logger.logDebug("INT show");
            interstitial.show();
        }
        // Runs whether or not an ad was shown, preloading a replacement that won't show on load.
        loadInterstitial(false, false);
    }

    public boolean showInterstitialOnFinish() {
        boolean isOnline = NetworkUtils.isConnected(activity);

        // Rated users, or no loaded ad, get false and nothing is shown.
        if (!AppState.isRated && (interstitial != null) && interstitial.isLoaded()) {
            Logger.logDebug("show interstitial finish connected = " + isOnline +
                    " loaded = " + interstitial.isLoaded() +
                    " IxmenoAds.getIsOnlineIntEnabled_AtFinish " + AdsManager.isOnlineIntEnabledAtFinish() +
                    " IxmenoAds.getIsOfflineIntEnabled_AtFinish " + AdsManager.isOfflineIntEnabledAtFinish());

            // Checked in order: a pending-intent request, then the online finish flag, then the
            // offline one unless ads were disabled. True means onAdClosed will finish the
            // activity.
            if (showPendingAd) {
                finishAfterAd = true;
                showInterstitial();
                return true;
            } else if (isOnline && AdsManager.isOnlineIntEnabledAtFinish()) {
                finishAfterAd = true;
                showInterstitial();
                return true;
            }
            else if (!isOnline && AdsManager.isOfflineIntEnabledAtFinish() && !isAdDisabled()){
                finishAfterAd = true;
                showInterstitial();
                return true;
            }
        }

        return false;
    }
}
