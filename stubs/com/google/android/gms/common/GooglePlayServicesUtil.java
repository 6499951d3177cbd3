package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Play services' GooglePlayServicesUtil, with only the calls that CheckPlayServiceUtil
 * makes. It answers from the device: SUCCESS when the Play services package is installed, else
 * SERVICE_MISSING, which the user can recover from by installing it.
 */
public final class GooglePlayServicesUtil {
    private static final String GMS_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only presence is checked; Play services also reports outdated or disabled installs.
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /** A plain dialog that says Play services is missing; the request code is not used here. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is missing (status " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
