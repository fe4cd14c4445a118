// Stand-in for the maker's library class com.ixmeno.ads.listener.InterstitialAdListener, for running the app here.
package com.ixmeno.ads.listener;

public interface InterstitialAdListener
{
	void onAdLoaded();

	void onAdFailedToLoad();

	void onAdClicked();

	void onAdOpened();

	void onAdClosed();
}
