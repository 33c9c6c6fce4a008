/*
 * Error card holder: bind formats an artist-specific error message into the text view. The retry
 * button is exposed through its getter so the adapter can attach the retry action.
 */
package com.google.android.apps.live_case.cards.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.ArtistPreferences;

public class ErrorViewHolder extends RecyclerView.ViewHolder {

    private TextView errorText;
    private Button retryButton;

    public ErrorViewHolder(View view) {
        super(view);
        errorText = (TextView) view.findViewById(R.id.error_text);
        retryButton = (Button) view.findViewById(R.id.retry_button);
    }

    public Button getRetryButton() {
        return retryButton;
    }

    public void bind(ArtistRegistry.ArtistId artistId) {
        final Context context = errorText.getContext();
        // The string resource is used as a format pattern with getArtistId's value as its only
        // argument; a pattern needing more arguments throws MissingFormatArgumentException when
        // formatted.
        String error = String.format(
                context
                        .getString(R.string.about_artist_error_text),
                ArtistPreferences.getArtistId(context, artistId)
        );
        errorText.setText(error);
    }
}
