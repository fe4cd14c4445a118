package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' ConnectionResult, plain, for running the app under
 * Robolectric: the result codes of the availability check.
 */
public class ConnectionResult {
    /**
     * Only the codes; the real class is also an object holding a code and a resolution.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
}
