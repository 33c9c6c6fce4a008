/*
 * Fills an artist's wallpaper card: bind loads the per-artist preview image, sets a fixed headline
 * and the artist's subhead. It then labels the view button by whether this artist's wallpaper is
 * the one currently in use. The button is exposed through getViewButton for the adapter to wire.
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
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.WallpaperUtils;

public class WallpaperViewHolder extends BaseViewHolder {

    private final TextView headlineText;
    private final TextView subheadText;
    private final Button viewButton;
    private final ImageView previewImage;

    public WallpaperViewHolder(View view) {
        super(view);
        headlineText = ((TextView) view.findViewById(R.id.headline_text));
        subheadText = ((TextView) view.findViewById(R.id.subhead_text));
        viewButton = ((Button) view.findViewById(R.id.view_button));
        previewImage = (ImageView) view.findViewById(R.id.preview_image);
    }

    public Button getViewButton() {
        return viewButton;
    }

    public void bind(ArtistRegistry.ArtistId artistId) {
        final Context context = itemView.getContext();

        // The preview is center-cropped, so the edges of an image with a different aspect ratio
        // are cut off.
        Glide.with(context)
                .load(ArtistPreferences.getWallpaperImage(context, artistId))
                .centerCrop()
                .into(previewImage);

        // The image and the headline share the wallpaper navigation title as their accessible
        // text.
        previewImage.setContentDescription(itemView.getContext().getString(R.string.nav_title_wallpapers));
        previewImage.setFocusable(true);

        subheadText.setText(ArtistPreferences.getHomeWallpaperSubhead(context, artistId));
        subheadText.setFocusable(true);

        headlineText.setText(itemView.getContext().getString(R.string.nav_title_wallpapers));
        headlineText.setFocusable(true);

        // The button text reflects whether this artist's wallpaper is active at bind time. It
        // refreshes only when the card is bound again.
        if (WallpaperUtils.isSkrillexWallpaperActive(context)
                && WallpaperUtils.getPreferredArtist(context) == artistId) {
            // Both checks must hold: the app's wallpaper is active and its preferred artist equals
            // this card's artist; an active wallpaper for a different artist still shows the
            // set-wallpaper placeholder.
            viewButton.setText(R.string.wallpaper_is_set);
        } else {
            viewButton.setText(R.string.set_wallpaper_placeholder);
        }
    }
}
