/*
 * Appends the input field's text, HTML-escaped, to the tester's accumulated HTML, then clears the
 * field and reloads the preview web view.
 */
package com.google.android.apps.live_case.activity;

import android.text.TextUtils;
import android.view.View;

/**
 * Appends the typed text to the preview and clears the input.
 */
class SendTextListener implements View.OnClickListener {

    final KeyboardTesterActivity activity;

    SendTextListener(KeyboardTesterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A <br> separator goes only between entries, so the first entry after a clear starts
        // without a leading break.
        if (!"".equals(activity.testInput)) {
            activity.testInput += "<br>";
        }
        activity.testInput += TextUtils.htmlEncode(activity.previewInput.getText().toString());
        activity.previewInput.setText("");
        activity.previewView
                .loadDataWithBaseURL(null, activity.testInput, "text/html", "utf-8", null);
    }

}
