// Stand-in for the maker's library class com.ixmeno.ads.listener.BannerAdListener, for running the app here.
package com.ixmeno.ads.listener;

public interface BannerAdListener
{
	void onAdLoaded();

	void onAdFailedToLoad();

	void onAdClicked();
}
