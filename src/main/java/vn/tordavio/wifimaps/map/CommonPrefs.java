package vn.tordavio.wifimaps.map;

import android.content.Context;

public class CommonPrefs extends PrefsStore
{
	private static CommonPrefs instance = null;
	
	/**
	 * Created on the first call, whose context is used from then on, and later contexts are
	 * ignored.
	 */
	public static CommonPrefs getInstance(Context c)
	{
		if (instance == null)
		{
			instance = new CommonPrefs(c);
		}
		return instance;
	}
	
	
	private CommonPrefs(Context c) 
	{
		// Stored values live under this file name, so renaming it starts from empty preferences.
		super(c, "ixmeno_simple_data_common");
	}

	/**
	 * Retrieves the current user identifier.
	 * @return current user identifier
	 */
	public long getUid()
	{
		// Returns 0 when no uid has been stored.
		return prefs.getLong("nUid", 0);
	}
	
	/**
	 * Sets exit state and stores it into application preferences.
	 * @param isExit TRUE if exiting, FALSE otherwise
	 */
	public void setExit(boolean isExit)
	{
	    putBoolean("bIsExit", isExit);
	}
}
