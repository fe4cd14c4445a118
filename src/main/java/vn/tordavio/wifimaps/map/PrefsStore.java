/*
 * Wraps one named SharedPreferences file opened in private mode; subclasses read through prefs and
 * write through putBoolean.
 */
package vn.tordavio.wifimaps.map;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore
{
    protected SharedPreferences prefs;
    
    public PrefsStore(Context c, String sName)
    {
        prefs = c.getSharedPreferences(sName, Context.MODE_PRIVATE);
    }
    
    protected void putBoolean(String sKey, boolean value)
    {
    	SharedPreferences.Editor e = prefs.edit();
    	e.putBoolean(sKey, value);
    	// commit writes synchronously; its success result is ignored.
    	e.commit();
    }
}
