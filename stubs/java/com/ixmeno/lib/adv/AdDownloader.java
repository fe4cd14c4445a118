// Stand-in for the maker's library class com.ixmeno.lib.adv.AdDownloader, for running the app here.
package com.ixmeno.lib.adv;

import android.content.Context;
import android.content.pm.PackageManager;

public class AdDownloader
{
	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
