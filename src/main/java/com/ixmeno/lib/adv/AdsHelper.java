/*
 * Wraps a Google Play services InterstitialAd and adds an offline fallback that shows a cached
 * AdData image in AdvancedAdActivity. requestAd picks the source from AdSettings.showMode, the
 * network state and a one-shot force flag. loadOfflineAd stores a sparse Bundle of the ad and
 * switches adMode to OFFLINE. showAd then either shows the Google ad in ONLINE mode or launches
 * the offline activity once with that Bundle. AdsListener and AdReceiver each receive this
 * instance, and progress is reported to the registered AdsHelperListener.
 */
package com.ixmeno.lib.adv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ixmeno.lib.adv.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixmeno.lib.adv.util.NetworkUtils;
import vn.tordavio.wifimaps.map.Logger;

public class AdsHelper 
{
	private InterstitialAd googleAd;
	/**
	 * Starts null; within this class only loadOfflineAd assigns it, and showAd treats any value
	 * other than ONLINE as offline.
	 */
	AdMode adMode;
	/**
	 * Pending offline ad, set by loadOfflineAd and cleared by showAd, so each loaded offline ad is
	 * launched at most once.
	 */
	private Bundle adInfo;
	private Context context;
	AdsHelperListener adListener;
	/**
	 * One-shot override that the next requestAd consumes.
	 */
	private boolean forceShow = false;
	
	public AdsHelper(Context context)
	{
		Logger.logDebug("AdsHelper creating AdvancedIntAd listener = "+createAdListener());
		
		this.context = context;
		googleAd = new InterstitialAd(context);
		googleAd.setAdListener(createAdListener());
	}
	
	public AdMode getAdMode()
	{
		return adMode;
	}
	
	public void setAdUnitId(String adUnitId)
	{
		googleAd.setAdUnitId(adUnitId);
	}
	
	public void setListener(AdsHelperListener listener)
	{
		adListener = listener;
	}
	
	private AdListener createAdListener()
	{
		Logger.logDebug("AdsHelper get ad listener");
		return new AdsListener(this);
	}

	protected void switchToOffline()
	{
		Logger.logDebug("setting to offline mode");
		
		loadOfflineAd();
	}
	
	/**
	 * показ рекламы при отсутствии сети
	 */
	private void loadOfflineAd() 
	{
		AdData dta = AdManager.getInstance(getContext()).getAdData();
		
		// A second fetch is tried when the first returns nothing or lacks a cached interstitial
		// image.
		if (dta == null || !dta.hasInterstitialImage(getContext()))
			dta = AdManager.getInstance(getContext()).getAdData();//то еще раз попытаться получить
		
		// Unless the data has its interstitial file on disk, nothing changes and no listener is
		// called.
		if (dta != null && dta.hasInterstitialImage(getContext()))
		{
			adInfo = dta.toSparseBundle(getContext());
			AdMode oldMode = adMode;
			adMode = AdMode.OFFLINE;
			
			if (adListener != null)
			{
				// onOnlineModeLeft fires only on a switch away from ONLINE, and before
				// onOfflineAdLoaded.
				if (oldMode == AdMode.ONLINE)
					adListener.onOnlineModeLeft();
				adListener.onOfflineAdLoaded(dta.getPackageName());
			}
		}
	}
	
	protected Context getContext()
	{
		return context;
	}

	public boolean isReady()
	{
		// After showAd clears adInfo, only a loaded Google ad keeps this true.
		return googleAd.isLoaded() || (adMode == AdMode.OFFLINE && adInfo != null);
	}

	public void showAd()
	{
		Logger.logDebug("adshelper TRYING TO SHOW nMode = " + adMode);
		if (adMode == AdMode.ONLINE)
		{
			googleAd.show();
		}
		else
		if (adInfo != null)
		{
			// A new AdReceiver is registered on every offline show, to receive the activity's
			// click and close broadcasts.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(createReceiver(), createClickFilter());
			
			Intent ai = new Intent(getContext(), AdvancedAdActivity.class);
			// NEW_TASK is required because context need not be an Activity.
			ai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ai.putExtra("AdInfo", adInfo);
			context.startActivity(ai);
			if (adListener != null)
				adListener.onOfflineAdShown(adInfo.getString("package"));
			
			adInfo = null;
		}
	}
	
	private IntentFilter createClickFilter()
	{
		IntentFilter fltr = new IntentFilter();
		fltr.addAction("adv_ad_clicked");
		fltr.addAction("adv_ad_closed");
		return fltr;
	}
	
	private BroadcastReceiver createReceiver()
	{
		return new AdReceiver(this);
	}

	public void requestAd(AdRequest request)
	{
		// Example: with AT_ONLINE and no network nothing is requested, but with forceShow set the
		// Google ad loads anyway and the flag is reset; pairs not matched below, such as
		// AT_OFFLINE while online, do nothing.
		if (AdSettings.showMode == ShowMode.AT_ALL || forceShow)
		{
			googleAd.loadAd(request);
			forceShow  = false;
		}
		else
		{
			boolean isOnline = NetworkUtils.isConnected(getContext());
			
			if (AdSettings.showMode == ShowMode.AT_ONLINE && isOnline)
			{
				googleAd.loadAd(request);
			} else
			if (AdSettings.showMode == ShowMode.AT_OFFLINE && !isOnline)
			{
				loadOfflineAd();
			}
		}
	}
	
	public void setForceShow(boolean force)
	{
		forceShow = force;
	}
}
