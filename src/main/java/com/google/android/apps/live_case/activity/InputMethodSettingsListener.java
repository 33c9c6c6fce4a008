/*
 * Opens the system input method settings, enables the activity's keyboard-selection button, and
 * records an "inputenabled" flag through the supplied preferences editor, committing it
 * synchronously.
 */
package com.google.android.apps.live_case.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

/**
 * Handles the button click for opening the input method settings.
 */
class InputMethodSettingsListener implements View.OnClickListener {

    final KeyboardSetupActivity activity;

    final SharedPreferences.Editor editor;

    InputMethodSettingsListener(KeyboardSetupActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        activity.startActivity(intent);
        activity.selectKeyboardButton.setEnabled(true);
        // The flag goes on the editor the activity passed in, so commit also writes any other
        // edits still pending on that editor.
        editor.putBoolean("inputenabled", true);
        editor.commit();
    }

}
