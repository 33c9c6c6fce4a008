/*
 * Fills an artist's keyboard card. bind takes the preview image, title and subhead from per-artist
 * preferences. It labels the button by whether the keyboard is enabled on the device at bind time.
 * The adapter reaches the button through getKeyboardButton to attach click handling.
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
import com.google.android.apps.live_case.artists.artist3.keyboard.view.Artist3KeyboardView;
import com.google.android.apps.live_case.utility.ArtistPreferences;

public class KeyboardViewHolder extends BaseViewHolder {

    /**
     * Written only in bind, so it holds the enabled state seen at the last bind and does not
     * change until the card is bound again.
     */
    private boolean keyboardEnabled;
    private final TextView headlineText;
    private final TextView subheadText;
    private final Button keyboardButton;
    private final ImageView previewImage;

    public KeyboardViewHolder(View view) {
        super(view);
        headlineText = ((TextView) view.findViewById(R.id.headline_text));
        subheadText = ((TextView) view.findViewById(R.id.subhead_text));
        keyboardButton = ((Button) view.findViewById(R.id.view_set_keyboard));
        previewImage = (ImageView) view.findViewById(R.id.preview_image);
    }

    public Button getKeyboardButton() {
        return keyboardButton;
    }

    public void bind(ArtistRegistry.ArtistId artistId) {
        final Context context = itemView.getContext();
        Glide.with(context)
                .load(ArtistPreferences.getKeyboardImage(context, artistId))
                .centerCrop()
                .into(previewImage);
        // The preview image and the headline share the keyboard title, so screen readers announce
        // the image by that name.
        previewImage.setContentDescription(ArtistPreferences.getKeyboardTitle(context, artistId));
        previewImage.setFocusable(true);

        headlineText.setText(ArtistPreferences.getKeyboardTitle(context, artistId));
        headlineText.setFocusable(true);

        subheadText.setText(ArtistPreferences.getHomeKeyboardSubhead(context, artistId));
        subheadText.setFocusable(true);

        // The enabled check runs on each bind, so rebinding after the user changes keyboard
        // settings updates the button text.
        keyboardEnabled = Artist3KeyboardView.isLiveCaseKeyboardEnabled(context);
        if (keyboardEnabled) {
            keyboardButton.setText(context.getString(R.string.keyboard_is_enabled));
        } else {
            keyboardButton.setText(context.getString(R.string.set_keyboard_placeholder));
        }
    }
}
