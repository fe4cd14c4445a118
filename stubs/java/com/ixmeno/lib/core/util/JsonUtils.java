// Stand-in for the maker's library class com.ixmeno.lib.core.util.JsonUtils, for running the app here.
package com.ixmeno.lib.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixmeno.lib.core.tracking.AppTracker;

public class JsonUtils
{
	/**
	 * A new request that carries this install's user id ("uid"), 0 while it is unknown.
	 */
	public static JSONObject newRequest()
	{
		JSONObject request = new JSONObject();
		try
		{
			request.put("uid", AppTracker.getUid());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return request;
	}
}
