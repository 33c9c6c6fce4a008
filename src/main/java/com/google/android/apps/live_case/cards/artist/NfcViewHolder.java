/*
 * Full NFC shortcut card: bind shows a fixed preview image and headline, then the artist's current
 * NFC action label and icon from NfcOptionUtility. An extra line above the subhead appears only
 * for the artist whose enum constant is named ARTIST3. The edit button is exposed through its
 * getter so the adapter can attach click handling.
 */
package com.google.android.apps.live_case.cards.artist;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

public class NfcViewHolder extends BaseViewHolder{
    private final TextView headlineText;
    private final TextView preSubheadText;
    private final TextView subheadText;
    private final ImageView nfcIconImage;
    private final ImageView previewImage;
    private final Button editNfcSettingsButton;

    public NfcViewHolder(View view) {
        super(view);
        headlineText = ((TextView)view.findViewById(R.id.headline_text));
        preSubheadText = ((TextView)view.findViewById(R.id.pre_subhead_text));
        subheadText = ((TextView)view.findViewById(R.id.subhead_text));
        nfcIconImage = (ImageView) view.findViewById(R.id.nfc_icon_image);
        previewImage = (ImageView) view.findViewById(R.id.preview_image);
        editNfcSettingsButton = (Button) view.findViewById(R.id.edit_nfc_settings);
    }

    public Button getEditNfcSettingsButton() {
        return editNfcSettingsButton;
    }

    public void bind(ArtistRegistry.ArtistId artistId) {
        final Context context = itemView.getContext();

        previewImage.setImageDrawable(context.getDrawable(R.drawable.js_nfc));
        // The preview uses the same shortcut title as the headline for its content description.
        previewImage.setContentDescription(context.getResources().getString(R.string.nav_title_shortcut));
        previewImage.setFocusable(true);

        final NfcOptionUtility.ActionLabel actionLabel =
                NfcOptionUtility.getActionLabel(context, artistId);
        headlineText.setText(R.string.nav_title_shortcut);
        headlineText.setFocusable(true);

        //only ARTIST3 shows the pre_subhead text.
        if (artistId.name().equals("ARTIST3")) {
            // The check compares name(), so it depends on the exact spelling of the enum constant;
            // renaming that constant hides this line.
            preSubheadText.setVisibility(View.VISIBLE);
            preSubheadText.setText(R.string.jeremy_scott_nfc_scott_keyboard_pre_subtext);
            preSubheadText.setFocusable(true);
        } else {
            // This branch sets GONE again because a recycled holder may still be VISIBLE from an
            // earlier ARTIST3 bind.
            preSubheadText.setVisibility(View.GONE);
        }

        subheadText.setText(actionLabel.label);
        subheadText.setFocusable(true);
        nfcIconImage.setImageResource(actionLabel.iconRes);
    }
}
