/*
 * Started and bound service that plays one audio resource through a MediaPlayer. A start command
 * creates and starts the player from the audioResource extra. Bound clients reach the same
 * instance through LocalBinder to call play or pause, and onDestroy releases the player.
 */
package com.google.android.apps.live_case.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class BackgroundAudioService extends Service {

    private static final String TAG = null;
    MediaPlayer player;
    private int resourceId;
    private final IBinder binder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            resourceId = intent.getIntExtra("audioResource", 0);
            // The first command with a non-zero resource builds a player that plays once and then
            // notifies PlaybackCompletionListener. Later commands only restart the existing player
            // and ignore a new id.
            if(player == null && resourceId != 0) {
                player = MediaPlayer.create(this, resourceId);
                player.setLooping(false);
                player.setOnCompletionListener(new PlaybackCompletionListener(this));
                player.start();
            } else if(player != null) {
                player.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "Player failed to initialize", e);
        }

        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    public void play() {
        if(player != null) { player.start(); }
    }
    public void pause() {
        if(player != null) { player.pause(); }
    }

    @Override
    public void onDestroy() {
        // Cleared after release so play and pause skip it instead of using a released player.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public BackgroundAudioService getService() {
            return BackgroundAudioService.this;
        }
    }
}
