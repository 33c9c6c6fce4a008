/*
 * Dialog button handler that closes the onboarding activity and then sets the application-wide
 * static initialized flag back to false.
 */
package com.google.android.apps.live_case.activity;

import android.content.DialogInterface;

import com.google.android.apps.live_case.LiveCaseApplication;

/**
 * Finishes the onboarding and resets the application's flag.
 */
class ExitClickListener implements DialogInterface.OnClickListener {

    final OnboardingActivity activity;

    ExitClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        LiveCaseApplication.initialized = false;
    }

}
