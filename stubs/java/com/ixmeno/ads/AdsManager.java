// Stand-in for the maker's library class com.ixmeno.ads.AdsManager, for running the app here.
package com.ixmeno.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixmeno.ads.listener.BannerAdListener;
import com.ixmeno.ads.listener.InterstitialAdListener;
import com.ixmeno.ads.view.BannerView;
import com.ixmeno.ads.view.InterstitialAd;
import com.ixmeno.lib.adv.AdManager;

/**
 * The ad library's entry: the house ads of AdManager, a banner and interstitials.
 */
public class AdsManager
{
	private static AdManager adManager;

	/**
	 * Reports ready on the main thread once the ad list and its pictures have been fetched.
	 */
	public static void init(Activity activity, final AdsReadyListener listener)
	{
		adManager = AdManager.getInstance(activity);
		final Handler main = new Handler(Looper.getMainLooper());
		adManager.runWhenLoaded(new Runnable()
		{
			@Override
			public void run()
			{
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onReady();
					}
				});
			}
		});
	}

	/**
	 * A banner under the activity's content: the page and the banner stacked in a column, so the
	 * page ends above the banner.
	 */
	public static BannerView createBanner(Activity activity, BannerAdListener listener)
	{
		BannerView banner = new BannerView(activity, listener);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View page = content.getChildAt(0);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		content.removeView(page);
		column.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		column.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.addView(column);
		banner.load();
		return banner;
	}

	public static InterstitialAd createInterstitial(Activity activity, InterstitialAdListener listener, boolean forced)
	{
		return new InterstitialAd(activity, listener, forced);
	}

	public static boolean isOnlineIntEnabledAtStart()
	{
		return isEnabled("onlineIntStart");
	}

	public static boolean isOfflineIntEnabledAtStart()
	{
		return isEnabled("offlineIntStart");
	}

	public static boolean isOnlineIntEnabledOther()
	{
		return isEnabled("onlineIntOther");
	}

	public static boolean isOnlineIntEnabledAtFinish()
	{
		return isEnabled("onlineIntFinish");
	}

	public static boolean isOfflineIntEnabledAtFinish()
	{
		return isEnabled("offlineIntFinish");
	}

	private static boolean isEnabled(String placement)
	{
		return adManager != null && adManager.isPlacementEnabled(placement);
	}
}
