// Stand-in for the maker's library class com.ixmeno.ads.view.InterstitialAd, for running the app here.
package com.ixmeno.ads.view;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.ixmeno.ads.listener.InterstitialAdListener;
import com.ixmeno.lib.adv.AdMode;
import com.ixmeno.lib.adv.AdsHelper;
import com.ixmeno.lib.adv.AdsHelperListener;

/**
 * An interstitial through AdsHelper (Google's, else a house ad), reporting to the app's listener.
 */
public class InterstitialAd implements AdsHelperListener
{
	private final AdsHelper helper;
	private final InterstitialAdListener listener;
	private final boolean forced;

	public InterstitialAd(Activity activity, InterstitialAdListener listener, boolean forced)
	{
		this.listener = listener;
		this.forced = forced;
		helper = new AdsHelper(activity);
		helper.setListener(this);
	}

	public void load()
	{
		helper.setForceShow(forced);
		helper.requestAd(new AdRequest.Builder().build());
	}

	public boolean isLoaded()
	{
		return helper.isReady();
	}

	public void show()
	{
		helper.showAd();
	}

	public AdMode getMode()
	{
		return helper.getAdMode();
	}

	@Override
	public void onOnlineModeLeft()
	{
	}

	@Override
	public void onOnlineAdLoaded()
	{
		listener.onAdLoaded();
	}

	@Override
	public void onOfflineAdLoaded(String packageName)
	{
		listener.onAdLoaded();
	}

	@Override
	public void onOfflineAdShown(String packageName)
	{
		listener.onAdOpened();
	}

	@Override
	public void onAdClicked()
	{
		listener.onAdClicked();
	}

	@Override
	public void onAdClosed()
	{
		listener.onAdClosed();
	}
}
