// Stand-in for the maker's library class com.ixmeno.ads.view.BannerView, for running the app here.
package com.ixmeno.ads.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixmeno.ads.listener.BannerAdListener;
import com.ixmeno.lib.adv.AdData;
import com.ixmeno.lib.adv.AdManager;

/**
 * Shows the banner picture of the next house ad and reports to its listener (on the main
 * thread, after the caller has it).
 */
public class BannerView extends ImageView implements View.OnClickListener
{
	private final BannerAdListener listener;

	public BannerView(Activity activity, BannerAdListener listener)
	{
		super(activity);
		this.listener = listener;
		setAdjustViewBounds(true);
		setOnClickListener(this);
	}

	public void load()
	{
		AdData ad = AdManager.getInstance(getContext()).getAdData();
		final Bitmap picture = ad == null ? null : ad.getBannerBitmap(getContext());
		if (picture != null)
			setImageBitmap(picture);
		else
			setVisibility(View.GONE);

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (picture != null)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		listener.onAdClicked();
	}

	public void destroy()
	{
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		setImageDrawable(null);
	}
}
