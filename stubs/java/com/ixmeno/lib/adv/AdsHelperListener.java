// Stand-in for the maker's library class com.ixmeno.lib.adv.AdsHelperListener, for running the app here.
package com.ixmeno.lib.adv;

/**
 * What AdsHelper, its AdsListener and its AdReceiver report about the interstitial.
 */
public interface AdsHelperListener
{
	void onOnlineModeLeft();

	void onOnlineAdLoaded();

	void onOfflineAdLoaded(String packageName);

	void onOfflineAdShown(String packageName);

	void onAdClicked();

	void onAdClosed();
}
