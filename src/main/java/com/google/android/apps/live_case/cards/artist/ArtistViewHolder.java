/*
 * Fills an artist's about card from per-artist string and array resources, read from the registry
 * entry at the artist's enum ordinal. The constructor caches the headline, subhead, button and
 * image views. bind sets their text, hides an empty subhead, loads the hero image with Glide and
 * gives the image an accessibility label. The button is exposed through its getter so the adapter
 * can attach its own click handling.
 */
package com.google.android.apps.live_case.cards.artist;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;

public class ArtistViewHolder extends BaseViewHolder {

    private final TextView headlineText;
    private final TextView subheadText;
    private final Button readAboutButton;
    private final ImageView artistImage;

    public ArtistViewHolder(View view) {
        super(view);
        headlineText = ((TextView) view.findViewById(R.id.headline_text));
        subheadText = ((TextView) view.findViewById(R.id.subhead_text));
        readAboutButton = ((Button) view.findViewById(R.id.home_read_about_artist_button));
        artistImage = (ImageView) view.findViewById(R.id.artist_image);
    }

    public Button getReadAboutButton() {
        return readAboutButton;
    }

    public void bind(ArtistRegistry.ArtistId artistId) {
        final Context context = itemView.getContext();
        // bind reads the registry list by ArtistId ordinal, so the list order must match the
        // enum's declaration order.
        headlineText.setText(ArtistRegistry.artists.get(artistId.ordinal())
                .getStringResource(context, "nav_about_title"));
        headlineText.setFocusable(true);

        final String subtitle = ArtistRegistry.artists.get(artistId.ordinal())
                .getStringResource(context, "nav_about_title_sub");
        subheadText.setText(subtitle);
        subheadText.setFocusable(true);
        // Only an exactly empty subtitle hides the subhead with GONE, so it takes no space; any
        // other value, including whitespace, shows it. Both branches set visibility, so a recycled
        // holder does not keep an earlier card's state.
        if (subtitle.equals("")) {
            subheadText.setVisibility(View.GONE);
        } else {
            subheadText.setVisibility(View.VISIBLE);
        }

        readAboutButton.setText(ArtistRegistry.artists.get(artistId.ordinal())
                .getStringResource(context, "artist_update_read_button"));

        // Glide loads whatever value is returned for the image array key and center-crops it into
        // the image view.
        Glide.with(itemView.getContext())
                .load(ArtistRegistry.artists.get(artistId.ordinal()).getArrayResourceId(context, "home_artist_image"))
                .centerCrop()
                .into(artistImage);

        final String aboutTitle = ArtistRegistry.artists.get(artistId.ordinal())
                .getStringResource(context, "nav_about_title");
        // The image reuses the about title as its accessibility description.
        artistImage.setContentDescription(aboutTitle);
        artistImage.setFocusable(true);

    }


}
