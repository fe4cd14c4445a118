// Stand-in for the maker's library class com.ixmeno.lib.core.tracking.AppTracker, for running the app here.
package com.ixmeno.lib.core.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixmeno.lib.core.base.TaskManager;
import com.ixmeno.lib.core.net.ServerConnection;
import com.ixmeno.lib.core.net.ServerType;
import com.ixmeno.lib.core.util.JsonUtils;

import vn.tordavio.wifimaps.map.Logger;

/**
 * Keeps this install's user id ("nUid" in the library's common preferences). The first tracked
 * start without one asks the Wi-Fi server for it in the background. The tracking itself is logged.
 */
public class AppTracker
{
	private static Context appContext;
	private static boolean registering = false;

	public static synchronized void track(Activity activity)
	{
		appContext = activity.getApplicationContext();
		Logger.logInfo("track " + activity.getClass().getSimpleName());

		if (getUid() == 0 && !registering)
		{
			registering = true;
			TaskManager.addTask(new Runnable()
			{
				@Override
				public void run()
				{
					register();
				}
			}, 0L);
		}
	}

	/**
	 * 0 until the server has given this install an id.
	 */
	public static synchronized long getUid()
	{
		return appContext == null ? 0 : prefs().getLong("nUid", 0);
	}

	private static SharedPreferences prefs()
	{
		return appContext.getSharedPreferences("ixmeno_simple_data_common", Context.MODE_PRIVATE);
	}

	private static void register()
	{
		try
		{
			JSONObject request = JsonUtils.newRequest();
			request.put("messages", new JSONArray().put(new JSONObject().put("a", "user register")));
			String reply = ServerConnection.sendRequest(ServerType.SRV_WIFI, request);
			if (reply != null)
			{
				JSONObject message = new JSONObject(reply).getJSONArray("messages").getJSONObject(0);
				long uid = message.optLong("uid", 0);
				if (uid > 0)
				{
					synchronized (AppTracker.class)
					{
						prefs().edit().putLong("nUid", uid).commit();
					}
					Logger.logInfo("registered as user " + uid);
				}
			}
		} catch (Exception e)
		{
			Logger.logError("user registration failed: " + e);
		} finally
		{
			synchronized (AppTracker.class)
			{
				registering = false;
			}
		}
	}
}
