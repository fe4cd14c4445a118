// Stand-in for the maker's library class com.ixmeno.lib.adv.AdvancedAdActivity, for running the app here.
package com.ixmeno.lib.adv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixmeno.lib.adv.util.NetworkUtils;

import vn.tordavio.wifimaps.R;

/**
 * Shows a house ad's interstitial picture (extra "AdInfo"). A click on it and the close are
 * reported as local broadcasts to the AdsHelper that started it.
 */
public class AdvancedAdActivity extends Activity implements View.OnClickListener
{
	private AdData ad;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);

		ad = new AdData(getIntent().getBundleExtra("AdInfo"));
		ImageView picture = (ImageView) findViewById(R.id.iv_ad);
		picture.setImageBitmap(ad.getInterstitialBitmap(this));
		picture.setOnClickListener(this);
		findViewById(R.id.btn_ad_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_ad_close)
		{
			close();
			return;
		}

		send("adv_ad_clicked");
		if (AdSettings.offlineClickAction == OfflineClickAction.OPEN_GP_ONCONN && NetworkUtils.isConnected(this))
			openStore();
	}

	@Override
	public void onBackPressed()
	{
		close();
	}

	private void close()
	{
		send("adv_ad_closed");
		finish();
	}

	private void send(String action)
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	private void openStore()
	{
		String link = "market://details?id=" + ad.getPackageName();
		if (!TextUtils.isEmpty(ad.getReferrer()))
			link += "&" + ad.getReferrer();
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
