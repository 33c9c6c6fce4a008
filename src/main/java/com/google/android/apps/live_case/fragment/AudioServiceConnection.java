/*
 * Receives the binding result for a HomeFragment: the binder is cast to
 * BackgroundAudioService.LocalBinder, and getService() is stored with audioBound set true. On
 * disconnection only audioBound is cleared.
 */
package com.google.android.apps.live_case.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.apps.live_case.audio.BackgroundAudioService;

class AudioServiceConnection implements ServiceConnection {

    final HomeFragment fragment;

    AudioServiceConnection(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast only holds for the binder of BackgroundAudioService, the service
        // HomeFragment.startAudio binds with this connection.
        BackgroundAudioService.LocalBinder binder = (BackgroundAudioService.LocalBinder) service;
        fragment.audioService = binder.getService();
        fragment.audioBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.audioBound = false;
    }
}
