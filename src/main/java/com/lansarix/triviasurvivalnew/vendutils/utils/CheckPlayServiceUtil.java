/*
 * Checks whether Google Play services are available on the device in two ways.
 * isSupportPlayService only reports the answer. checkPlayServices also acts when the check fails:
 * it shows the library's error dialog for a user-recoverable result and finishes the activity
 * otherwise, returning false in both cases.
 */
package com.lansarix.triviasurvivalnew.vendutils.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class CheckPlayServiceUtil {
	public static boolean isSupportPlayService(Context context) {
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext()) !=  ConnectionResult.SUCCESS ) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean checkPlayServices(Activity activity) {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            // If the dialog launches a resolution activity, 101 is the request code that
	            // result comes back under.
	            GooglePlayServicesUtil.getErrorDialog(resultCode, activity,  101).show();
	        } else {
	            activity.finish();
	        }
	        return false;
	    }
	    return true;
	}
}
