package com.google.android.apps.live_case.cards.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.h_2;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.ArtistPreferences;

public class HeaderImageViewHolder extends RecyclerView.v {
    private ImageView headerImage;

    public HeaderImageViewHolder(View view) {
        super(view);
        headerImage = (ImageView) view.findViewById(R.id.headerImage);
    }

    /**
     * The image loaded is whatever getNfcTabTitle returns for the artist. The description is the
     * fixed shortcut title, the same for every artist.
     */
    public void bind(ArtistRegistry.ArtistId artistId) {
        h_2
                .b(a_4.getContext())
                .a(ArtistPreferences.getNfcTabTitle(a_4.getContext(), artistId))
                .a(headerImage);

        headerImage.setContentDescription(a_4.getContext().getString(R.string.nav_title_shortcut));
        headerImage.setFocusable(true);
    }
}
