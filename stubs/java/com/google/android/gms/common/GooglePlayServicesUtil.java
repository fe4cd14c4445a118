package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Google Play Services' GooglePlayServicesUtil, plain, for running the app under
 * Robolectric. The device's Play Services answer SUCCESS unless a test sets another code.
 */
public class GooglePlayServicesUtil {
    private static int availability = ConnectionResult.SUCCESS;

    /** Only tests call this, to play a device whose Play Services are missing or broken. */
    public static void setAvailabilityForTest(int resultCode) {
        availability = resultCode;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** Missing, outdated, disabled or invalid services can be fixed by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /**
     * Always gives a message-only dialog and ignores requestCode; the real method gives null for
     * codes that are not user-recoverable and adds a button that starts the fix.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services, which are not ready on this device (code "
                        + errorCode + ").")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
