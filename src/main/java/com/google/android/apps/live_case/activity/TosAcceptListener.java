/*
 * Dialog button handler that stores true under the onboarding terms-of-service-complete preference
 * key, writing it synchronously with commit.
 */
package com.google.android.apps.live_case.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.apps.live_case.R;

/**
 * Marks the Terms Of Service as accepted.
 */
final class TosAcceptListener implements DialogInterface.OnClickListener {

    final SharedPreferences preferences;

    final Context context;

    TosAcceptListener(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(R.string.pref_onboarding_tos_complete), true);
        // commit blocks until the value is written and returns whether it succeeded; that result
        // is not checked here.
        editor.commit();
    }

}
