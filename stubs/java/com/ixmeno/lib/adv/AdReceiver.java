// Stand-in for the maker's library class com.ixmeno.lib.adv.AdReceiver, for running the app here.
package com.ixmeno.lib.adv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Passes the clicks and the close of a shown house ad (local broadcasts from AdvancedAdActivity)
 * to the helper's listener, and stops listening after the close.
 */
class AdReceiver extends BroadcastReceiver
{
	private final AdsHelper helper;

	AdReceiver(AdsHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("adv_ad_clicked".equals(intent.getAction()))
		{
			if (helper.adListener != null)
				helper.adListener.onAdClicked();
		} else if ("adv_ad_closed".equals(intent.getAction()))
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			if (helper.adListener != null)
				helper.adListener.onAdClosed();
		}
	}
}
