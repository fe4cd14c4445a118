package vn.tordavio.wifimaps.map;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/** 
 * The PhotoCache implements simple cache to keep bitmaps. 
 */
public class PhotoCache
{
    /** Maximum count of cached bitmaps; the cache is cleared when it is reached. */
	private static final int BITMAP_MAX_COUNT = 5;

	/** Single instance of the class */
    private static PhotoCache instance = null;
    
    /** Internal storage */
	private LinkedHashMap cache = new LinkedHashMap(BITMAP_MAX_COUNT);
	
	/**
	 * Retrieves an instance of PhotoCache
	 * @return the PhotoCache instance
	 */
	public static PhotoCache getInstance()
	{
		if (instance == null)
		{
			instance = new PhotoCache();
		}
		return instance;
	}
	
	/**
	 * Does reset of single instance.
	 */
	public static void reset()
	{
	    // Callers still holding the old instance keep using its separate map.
	    instance = null;
	}
	
	/**
	 * Retrieves the entry from cache.
	 * @param key the entry key
	 * @return null if entry doesn't exists
	 */
	public Bitmap get(String key)
	{
        Logger.logDebug("check to get photo " + key);
		Bitmap data = null;
        synchronized (cache)
    	{
    		if (cache.containsKey(key))
            {
            	data = (Bitmap) cache.get(key);
            }
    	}
        return data;
	}
	
	/**
	 * Puts an entry to cache
	 * @param key the entry key
	 * @param value the entry value
	 */
	public void put(String key, Bitmap value)
	{
		synchronized (cache)
		{
			if (cache.containsKey(key))
			{
				// Removing first moves a re-put key to the end of the insertion order.
				cache.remove(key);
			}
			// When full the whole cache is emptied rather than the oldest entry evicted, so it
			// holds at most five bitmaps.
			if (cache.size() >= BITMAP_MAX_COUNT)
			{
				cache.clear();
			}
			cache.put(key, value);
		}
	}
}
