package vn.tordavio.wifimaps.map;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logging wrappers that prefix each message with the caller's class, method and line. Output
 * appears only while AppState.isDebugMode. When isFirstLaunch alone is set, the first check passes
 * but nothing is logged.
 */
public final class Logger {
	public final static String TAG = AppState.appName;
	public final static Boolean DEBUG_ENABLED = false;

	public static void logInfo(String message) {
		if (!(AppState.isDebugMode || AppState.isFirstLaunch))
			return;

		String tag = callerTag();
		String msg = tag + message;
		if (AppState.isDebugMode) {
			Log.i(TAG, msg);
		}
	}

	public static void logVerbose(String message) {
		if (!(AppState.isDebugMode || AppState.isFirstLaunch))
			return;

		String tag = callerTag();
		String msg = tag + message;
		if (AppState.isDebugMode) {
			Log.v(TAG, msg);
		}
	}

	public static void logDebug(String message) {
		if (!(AppState.isDebugMode || AppState.isFirstLaunch))
			return;

		String tag = callerTag();
		String msg = tag + message;
		if (AppState.isDebugMode) {
			Log.d(TAG, msg);
		}
	}

	public static void logError(String message) {
		if (!(AppState.isDebugMode || AppState.isFirstLaunch))
			return;

		String tag = callerTag();
		String msg = tag + message;
		if (AppState.isDebugMode) {
			Log.e(TAG, msg);
		}
	}

	/** Logs that the caller was reached. */
	public static void trace() {
		logVerbose("trace");
	}

	/**
	 * Frames before the first Logger frame are the stack-walking machinery, and the Logger frames
	 * themselves are skipped too. The first frame after them is the caller. Returns "[]: " if no
	 * caller frame can be resolved.
	 */
	private static String callerTag() {
		String ftnName = "[]: ";
		String className = Logger.class.getName();
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();

		// Find the right stack trace element.
		boolean loggerFound = false;

		for (int n = 0; n < ste.length; n++) {

			StackTraceElement element = ste[n];

			try {

				if (!loggerFound) {
					if (element.getClassName().startsWith(className)) {
						loggerFound = true;
					}
					continue;
				}

				if (element.getClassName().startsWith(className)) {
					continue;
				}

				String prefix = "[";
				// Retrieve name of enclosing class (for anonymous classes).
				prefix += classLabel(Class.forName(element.getClassName()));
				prefix += ":";

				ftnName = prefix + element.getMethodName() + ":"
						+ element.getLineNumber() + "]: ";
				break;
			} catch (ClassNotFoundException e) {
				// Skip frames whose class can't be loaded.
			}
		}
		return ftnName;
	}

	/**
	 * Anonymous classes have an empty simple name, so it climbs to the enclosing class. Reaching
	 * null gives "".
	 */
	private static String classLabel(Class clss) {
		if (clss == null)
			return "";
		if (!TextUtils.isEmpty(clss.getSimpleName()))
			return clss.getSimpleName();

		return classLabel(clss.getEnclosingClass());
	}

}
