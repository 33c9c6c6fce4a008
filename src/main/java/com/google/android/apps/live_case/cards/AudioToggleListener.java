/*
 * Handles taps on the audio card's play button by asking the HomeCardAdapter listener to toggle
 * playback and showing the reported state on the button.
 */
package com.google.android.apps.live_case.cards;

import android.view.View;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.cards.artist.AudioViewHolder;
import com.google.android.apps.live_case.cards.artist.BaseViewHolder;

class AudioToggleListener implements View.OnClickListener {

    final HomeCardAdapter adapter;
    final BaseViewHolder holder;

    AudioToggleListener(HomeCardAdapter adapter, BaseViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // The listener's return value is the new playing state. Storing it in the adapter
            // keeps later rebinds consistent, and the description names the next action, so it
            // says pause while audio plays.
            boolean playing = adapter.listener.onAudioToggled(adapter.artistId);
            adapter.playing = playing;
            v.setActivated(playing);
            String play = v.getContext().getString(R.string.play_audio);
            String pause = v.getContext().getString(R.string.pause_audio);
            ((AudioViewHolder) holder).getPlayButton().setContentDescription(playing ? pause : play);
        }
    }
}
