/*
 * Handles a broadcast for a HomeFragment by calling its adapter's stopPlayback and clearing
 * audioPlaying, so the next audio toggle plays instead of pausing.
 */
package com.google.android.apps.live_case.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioCompleteReceiver extends BroadcastReceiver {

    final HomeFragment fragment;

    AudioCompleteReceiver(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.adapter.stopPlayback();
        fragment.audioPlaying = false;
    }
}
