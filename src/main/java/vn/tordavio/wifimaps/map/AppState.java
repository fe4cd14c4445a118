package vn.tordavio.wifimaps.map;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** 
 * The application state globals. 
 */
public class AppState
{
	/** Name of the application */
	public static String appName = null;
    /** Application version identifier */
	public static String appVersion = null;
    /** Device identifier */
	public static String deviceId = null;
    /** Current session identifier */
	public static String sessionId = null;
	/** Launch intent */
	public static Intent launchIntent = null;
	/** Main activity class type */
	public static Class mainActivityClass = null;
	/** Referrer identifier */
	public static String referrer = null;
	/** Pending request */
	public static AtomicReference pendingRequest = new AtomicReference("");
	/** Network state flag */
	public static AtomicInteger networkState = new AtomicInteger(-2);
	/**
	 * Debug mode: turns on logging and the debug toasts, also in GeoTiles.getNearestSquares.
	 */
	public static boolean isDebugMode = false;
	/** First launch flag */
	public static boolean isFirstLaunch = false;
	/** Analytics events are sent only while this is set */
	public static boolean isTrackingEnabled = false;
	/**
	 * Store default until changed at runtime.
	 */
	public static MarketType marketType = MarketType.MT_GOOGLEPLAY;
	
	public static boolean isRated = false;
	/**
	 * Starts at -1 until a value is set.
	 */
	public static long lastUpdateTime = -1;
	public static boolean isRefreshing = false;
	public static Class reviewActivityClass = null;
	/**
	 * Three days: 60 * 60 * 24 * 3 = 259200 seconds.
	 */
	public static int cacheMaxAgeSeconds = 60 * 60 * 24 * 3;
	/**
	 * The 800 x 600 limit is a plain default.
	 */
	public static int imageMaxWidth = 800;
	public static int imageMaxHeight = 600;
}
