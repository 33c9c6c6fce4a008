/*
 * Tells the app through a local broadcast that background playback finished. Receivers must
 * register with LocalBroadcastManager for the AudioComplete action; the intent has no extras.
 */
package com.google.android.apps.live_case.audio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final BackgroundAudioService service;

    PlaybackCompletionListener(BackgroundAudioService audioService) {
        service = audioService;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Intent intent = new Intent("com.google.android.apps.live_case" +
                ".AudioComplete");
        LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
    }
}
