/*
 * Broadcast receiver for the onboarding activity that dismisses its progress dialog on any
 * broadcast and, for either the job service's success or its failure action, refreshes the
 * wallpapers.
 */
package com.google.android.apps.live_case.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the job service's success or failure broadcast.
 */
class JobResultReceiver extends BroadcastReceiver {

    final OnboardingActivity activity;

    JobResultReceiver(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialog may never have been created, hence the null check; it is dismissed even for
        // actions other than the two handled below.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (intent.getAction().equals("com.google.android.apps.live_case.JobServiceBroadcastSuccess")) {
            Log.d("StashedAssetReceiver", "onReceive success");
            activity.refreshWallpapers();
        } else if (intent.getAction().equals("com.google.android.apps.live_case.JobServiceBroadcastFailure")) {
            Log.d("StashedAssetReceiver", "onReceive failure");
            activity.refreshWallpapers();
        }

    }

}
