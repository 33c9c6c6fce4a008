/*
 * Receives screen and input method broadcasts for Artist3KeyboardView. Screen off hides the pager
 * and screen on shows it again. A change to a default keyboard from outside this app unregisters
 * this receiver, clears the view's field so the receiver can be registered again, and empties
 * every key grid.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class KeyboardScreenReceiver extends BroadcastReceiver {
    final Artist3KeyboardView keyboardView;

    KeyboardScreenReceiver(Artist3KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (keyboardView.pager != null) {
                    keyboardView.pager.setVisibility(View.GONE);
                }
            } else {
                if (keyboardView.pager != null) {
                    keyboardView.pager.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A change to an input method whose package is this app's own is ignored, and both the
            // receiver and the keys are kept.
            if (action.equalsIgnoreCase(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                if (!Artist3KeyboardView.isDefaultInputMethod(keyboardView.contextRef.get())) {
                    keyboardView.contextRef.get().unregisterReceiver(keyboardView.screenReceiver);
                    keyboardView.screenReceiver = null;
                    keyboardView.pagerAdapter.clearKeys();
                }
            }
        }
    }
}
