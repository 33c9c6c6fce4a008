/*
 * Compact NFC shortcut card: bind asks NfcOptionUtility for the action label set for the artist
 * and shows its text and icon under a fixed shortcut headline. The edit button is exposed through
 * its getter for the adapter to wire.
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

public class NfcIconViewHolder extends BaseViewHolder{
    private final TextView headlineText;
    private final TextView subheadText;
    private final ImageView nfcIconImage;
    private final Button editNfcSettingsButton;

    public NfcIconViewHolder(View view) {
        super(view);
        headlineText = ((TextView)view.findViewById(R.id.headline_text));
        subheadText = ((TextView)view.findViewById(R.id.subhead_text));
        nfcIconImage = (ImageView) view.findViewById(R.id.nfc_icon_image);
        editNfcSettingsButton = (Button) view.findViewById(R.id.edit_nfc_settings);
    }

    public Button getEditNfcSettingsButton() {
        return editNfcSettingsButton;
    }

    public void bind(ArtistRegistry.ArtistId artistId) {
        final Context context = itemView.getContext();

        final NfcOptionUtility.ActionLabel actionLabel =
                NfcOptionUtility.getActionLabel(context, artistId);
        headlineText.setText(R.string.nav_title_shortcut);
        subheadText.setText(actionLabel.label);
        // iconRes is passed as a drawable resource id, so the label must carry a valid one or the
        // call fails.
        nfcIconImage.setImageResource(actionLabel.iconRes);
    }
}
