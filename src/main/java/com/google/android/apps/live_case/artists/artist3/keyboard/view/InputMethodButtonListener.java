/*
 * Handles the globe button. It opens the system input method picker when the manager is available,
 * then logs the click to analytics whether or not the picker was opened.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;

class InputMethodButtonListener implements View.OnClickListener {
    final Artist3KeyboardView keyboardView;

    InputMethodButtonListener(Artist3KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public void onClick(View v) {
        // The context is read from the keyboard view on every click, so the view must have been
        // initialized by then.
        InputMethodManager imeManager = (InputMethodManager) keyboardView.contextRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        }

        Analytics.trackKeyboardButtonClick(keyboardView.contextRef.get(), R.string.analytics_label_input_method_globe);
    }
}
