// Stand-in for the maker's library class com.ixmeno.lib.adv.AdManager, for running the app here.
package com.ixmeno.lib.adv;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixmeno.lib.core.base.TaskManager;
import com.ixmeno.lib.core.net.ServerConnection;
import com.ixmeno.lib.core.net.ServerType;
import com.ixmeno.lib.core.util.JsonUtils;

import vn.tordavio.wifimaps.map.Logger;

/**
 * Keeps the house ads and their placement switches. On creation it fetches the ad list from the
 * Wi-Fi server in the background and prepares each ad, which queues the download of its pictures.
 */
public class AdManager
{
	private static AdManager instance = null;

	private final Context context;
	private final ArrayList<AdData> ads = new ArrayList<AdData>();
	private final ArrayList<Runnable> waiting = new ArrayList<Runnable>();
	private JSONObject placements = new JSONObject();
	private boolean loaded = false;
	private int next = 0;

	/**
	 * One instance for the application; a new application gets a new one.
	 */
	public static synchronized AdManager getInstance(Context c)
	{
		if (instance == null || instance.context != c.getApplicationContext())
			instance = new AdManager(c.getApplicationContext());
		return instance;
	}

	private AdManager(Context context)
	{
		this.context = context;
		TaskManager.addTask(new Runnable()
		{
			@Override
			public void run()
			{
				load();
			}
		}, 0L);
	}

	private void load()
	{
		try
		{
			JSONObject request = JsonUtils.newRequest();
			request.put("messages", new JSONArray().put(new JSONObject().put("a", "ads get")));
			String reply = ServerConnection.sendRequest(ServerType.SRV_WIFI, request);
			if (reply != null)
			{
				JSONObject message = new JSONObject(reply).getJSONArray("messages").getJSONObject(0);
				JSONArray list = message.optJSONArray("ads");
				for (int i = 0; list != null && i < list.length(); i++)
				{
					AdData ad = new AdData(list.getJSONObject(i));
					ad.prepare(context);
					synchronized (this)
					{
						ads.add(ad);
					}
				}
				synchronized (this)
				{
					if (message.optJSONObject("placements") != null)
						placements = message.optJSONObject("placements");
				}
			}
		} catch (Exception e)
		{
			Logger.logError("ad list failed: " + e);
		} finally
		{
			// The waiting tasks queue up behind the picture downloads that prepare has queued.
			synchronized (this)
			{
				loaded = true;
				for (Runnable task : waiting)
					TaskManager.addTask(task, 0L);
				waiting.clear();
			}
		}
	}

	/**
	 * Runs the task in the background once the ad list and its pictures have been fetched (or failed).
	 */
	public synchronized void runWhenLoaded(Runnable task)
	{
		if (loaded)
			TaskManager.addTask(task, 0L);
		else
			waiting.add(task);
	}

	/**
	 * The house ads in turn, or null when there are none.
	 */
	public synchronized AdData getAdData()
	{
		if (ads.isEmpty())
			return null;
		return ads.get(next++ % ads.size());
	}

	/**
	 * A placement switch from the ad list; false until the list has arrived.
	 */
	public synchronized boolean isPlacementEnabled(String name)
	{
		return placements.optBoolean(name, false);
	}
}
