package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play Services' GooglePlayServicesUtil: Play Services report SUCCESS, or the
 * status in the setting "gms.status" (for the unavailable case).
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(final Context context) {
        return Integer.getInteger("gms.status", ConnectionResult.SUCCESS);
    }

    /** No error is recoverable: there is no Play Store here to repair the services. */
    public static boolean isUserRecoverableError(final int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(final int errorCode, final Activity activity,
            final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode).create();
    }
}
