// Stand-in for the maker's library class com.ixmeno.lib.core.stats.StatsTracker, for running the app here.
package com.ixmeno.lib.core.stats;

import android.app.Activity;

import com.ixmeno.lib.core.base.StatsEvent;
import com.ixmeno.lib.core.utils.DeviceInfo;

import vn.tordavio.wifimaps.map.Logger;

/**
 * The maker's statistics service is not rebuilt here: the events are logged.
 */
public class StatsTracker
{
	public static void logAction(StatsEvent.Type action)
	{
		Logger.logInfo("stats action " + action);
	}

	public static void onActivityStart(Activity activity)
	{
		Logger.logInfo("stats start " + activity.getClass().getSimpleName());
	}

	public static void onActivityStop(Activity activity)
	{
		Logger.logInfo("stats stop " + activity.getClass().getSimpleName());
	}

	public static void logEvent(String category, String action, DeviceInfo device)
	{
		Logger.logInfo("stats event " + category + " " + action + " on " + device);
	}
}
