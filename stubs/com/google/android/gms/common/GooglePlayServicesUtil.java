// Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil),
// written from the app's calls (HomeActivity.checkPlayServices). The stand-ins under stubs/ need no
// Play services app, so services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Gives 0, the success code the caller tests for. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** No error the stand-in can give is one the user can fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
