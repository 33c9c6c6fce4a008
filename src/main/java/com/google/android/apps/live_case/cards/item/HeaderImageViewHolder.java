package com.google.android.apps.live_case.cards.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.ArtistPreferences;

public class HeaderImageViewHolder extends RecyclerView.ViewHolder {
    private ImageView headerImage;

    public HeaderImageViewHolder(View view) {
        super(view);
        headerImage = (ImageView) view.findViewById(R.id.headerImage);
    }

    /**
     * The image loaded is whatever getNfcTabImage returns for the artist. The description is the
     * fixed shortcut title, the same for every artist.
     */
    public void bind(ArtistRegistry.ArtistId artistId) {
        Glide
                .with(itemView.getContext())
                .load(ArtistPreferences.getNfcTabImage(itemView.getContext(), artistId))
                .into(headerImage);

        headerImage.setContentDescription(itemView.getContext().getString(R.string.nav_title_shortcut));
        headerImage.setFocusable(true);
    }
}
