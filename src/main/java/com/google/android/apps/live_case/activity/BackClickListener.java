/*
 * Click listener that sends a view click to the keyboard setup activity's back handling, so it
 * acts like the system back key.
 */
package com.google.android.apps.live_case.activity;

import android.view.View;

/**
 * Handles the back button click.
 */
class BackClickListener implements View.OnClickListener {

    final KeyboardSetupActivity activity;

    BackClickListener(KeyboardSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
