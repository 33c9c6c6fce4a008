/*
 * Fills an artist's audio card: bind sets the header and subheader from the artist's registry
 * strings and shows the play state on the floating button. The adapter reaches the button and the
 * transcript view through the getters to wire clicks. It must call bind again with the new state
 * to update the button.
 */
package com.google.android.apps.live_case.cards.artist;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;

public class AudioViewHolder extends BaseViewHolder {

    private final TextView headlineText;
    private final TextView subheadText;
    private final FloatingActionButton playButton;
    private final TextView audioTranscriptText;

    public AudioViewHolder(View view) {
        super(view);
        headlineText = ((TextView) view.findViewById(R.id.headline_text));
        subheadText = ((TextView) view.findViewById(R.id.subhead_text));
        playButton = ((FloatingActionButton) view.findViewById(R.id.playButton));
        audioTranscriptText = ((TextView) view.findViewById(R.id.audio_transcript_text));
    }

    public FloatingActionButton getPlayButton() {
        return playButton;
    }

    public View getAudioTranscriptText() {
        return audioTranscriptText;
    }

    public void bind(ArtistRegistry.ArtistId artistId, boolean playing) {
        headlineText.setText(ArtistRegistry.artists.get(artistId.ordinal())
                .getStringResource(itemView.getContext(), "home_audio_header"));
        subheadText.setText(ArtistRegistry.artists.get(artistId.ordinal())
                .getStringResource(itemView.getContext(), "home_audio_subheader"));
        // The activated state is set on every bind, so a recycled holder does not keep another
        // card's play state.
        playButton.setActivated(playing);

        final String playAudio = playButton.getContext().getString(R.string.play_audio);
        final String pauseAudio = playButton.getContext().getString(R.string.pause_audio);
        // The description names the action a tap would take: pause while playing, play otherwise.
        playButton.setContentDescription(playing ? pauseAudio : playAudio);
    }


}
