/*
 * Empties the tester activity's accumulated HTML text and reloads the preview web view with it,
 * leaving a blank page.
 */
package com.google.android.apps.live_case.activity;

import android.view.View;

/**
 * Handles clear action to clear the text shown.
 */
class ClearTextListener implements View.OnClickListener {
    final KeyboardTesterActivity activity;

    ClearTextListener(KeyboardTesterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The field is reset first because SendTextListener appends to it.
        activity.testInput = "";
        activity.previewView
                .loadDataWithBaseURL(null, activity.testInput, "text/html", "utf-8", null);
    }
}
