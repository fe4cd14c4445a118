// Stand-in for the maker's library class com.ixmeno.lib.stats.tracking.EventTracker, for running the app here.
package com.ixmeno.lib.stats.tracking;

import vn.tordavio.wifimaps.map.Logger;

/**
 * The maker's event service is not rebuilt here: the events are logged.
 */
public class EventTracker
{
	public static void sendEvent(String category, String action, String label, long value)
	{
		Logger.logInfo("event " + category + " / " + action + " / " + label + " = " + value);
	}
}
