// Stand-in for the maker's library class com.ixmeno.lib.adv.AdsListener, for running the app here.
package com.ixmeno.lib.adv;

import vn.tordavio.wifimaps.map.Logger;

/**
 * Passes Google's interstitial events to the helper; a failed Google load turns to the house ads.
 */
class AdsListener extends AdListener
{
	private final AdsHelper helper;

	AdsListener(AdsHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void onAdLoaded()
	{
		helper.adMode = AdMode.ONLINE;
		if (helper.adListener != null)
			helper.adListener.onOnlineAdLoaded();
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		Logger.logDebug("google interstitial failed: " + errorCode);
		helper.switchToOffline();
	}

	@Override
	public void onAdLeftApplication()
	{
		if (helper.adListener != null)
			helper.adListener.onAdClicked();
	}

	@Override
	public void onAdClosed()
	{
		if (helper.adListener != null)
			helper.adListener.onAdClosed();
	}
}
