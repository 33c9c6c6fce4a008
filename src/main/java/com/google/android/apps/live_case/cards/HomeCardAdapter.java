/*
 * Builds an artist's home screen from a per-artist list of card type numbers, mapping each number
 * to a layout and view holder and wiring the card's buttons to small click listener classes. Those
 * listeners read this adapter's artistId, listener and playing fields directly, which is why the
 * fields are package-private. The playing flag is shared state: it seeds the audio card,
 * AudioToggleListener updates it on each tap, and stopPlayback clears it. Button taps reach the
 * HomeCardListener, and some listeners refresh the whole list afterwards.
 */
package com.google.android.apps.live_case.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.cards.artist.ArtistViewHolder;
import com.google.android.apps.live_case.cards.artist.AudioViewHolder;
import com.google.android.apps.live_case.cards.artist.BaseViewHolder;
import com.google.android.apps.live_case.cards.artist.KeyboardViewHolder;
import com.google.android.apps.live_case.cards.artist.NfcIconViewHolder;
import com.google.android.apps.live_case.cards.artist.NfcViewHolder;
import com.google.android.apps.live_case.cards.artist.WallpaperViewHolder;

import java.util.Arrays;

public class HomeCardAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * One entry per card in display order, taken from the artist's getOrder(). Its length is the
     * item count, and each value is also that card's view type.
     */
    private int[] cardTypes;
    final ArtistRegistry.ArtistId artistId;
    /**
     * Playback state that the audio card shows at its next bind.
     */
    boolean playing;

    public interface HomeCardListener {
        void onEditNfcSettings(ArtistRegistry.ArtistId artistId);
        void onWallpaperViewClicked(ArtistRegistry.ArtistId artistId);
        void onArtistAboutClicked(ArtistRegistry.ArtistId artistId);
        boolean onAudioToggled(ArtistRegistry.ArtistId artistId);
        void onKeyboardClicked(ArtistRegistry.ArtistId artistId);

        void onViewTranscriptSelected(ArtistRegistry.ArtistId artistId);
    }
    /**
     * Null until setListener; every click listener checks for null and ignores taps while it is
     * unset.
     */
    HomeCardListener listener;

    /**
     * Reads the card order once, looking the artist up by enum ordinal in ArtistRegistry.artists;
     * playing seeds the audio card's first state.
     */
    public HomeCardAdapter(ArtistRegistry.ArtistId artistId, boolean playing) {
        this.artistId = artistId;
        cardTypes = ArtistRegistry.artists.get(artistId.ordinal()).getOrder();
        this.playing = playing;
    }

    /**
     * Clears the flag; the audio card reads it the next time it is bound. AudioToggleListener sets
     * it on each toggle.
     */
    public void stopPlayback() {
        // notifyDataSetChanged rebinds every card, not only the audio one, so the cleared flag
        // reaches the audio card.
        playing = false;
        notifyDataSetChanged();
    }

    //Converts XML into ViewHolders
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        View view;
        // Type numbers map to cards: 7 is the NFC image, 2 and 8 wallpaper, 3 and 9 artist about,
        // 0 the flat message, 5 keyboard, 6 audio, and anything else the NFC icon card. Only 7, 8,
        // 9 and 5 get a position-and-count content description.
        switch (viewType) {
            case 7:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_home_nfc_image, parent, false);
                // binarySearch assumes cardTypes is sorted ascending. Adding one gives a 1-based
                // position: for example, {1, 5, 7} puts type 7 at 3, which is announced together
                // with the card total from getItemCount().
                int position_image = Arrays.binarySearch(cardTypes, 7) + 1;
                view.setContentDescription(view.getResources().getString(R.string.home_card_content_description, position_image, getItemCount()));
                viewHolder = new NfcViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_wallpaper, parent, false);
                viewHolder = new WallpaperViewHolder(view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_wallpaper_bottom_text, parent, false);
                int position_wallpaper = Arrays.binarySearch(cardTypes, 8) + 1;
                view.setContentDescription(view.getResources().getString(R.string.home_card_content_description, position_wallpaper, getItemCount()));
                viewHolder = new WallpaperViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_home_artist_about, parent, false);
                viewHolder = new ArtistViewHolder(view);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_home_artist_about_bottom, parent, false);
                int pos = Arrays.binarySearch(cardTypes, 9) + 1;
                view.setContentDescription(view.getResources().getString(R.string.home_card_content_description, pos, getItemCount()));
                viewHolder = new ArtistViewHolder(view);
                break;
            // Type 0 gets an ArtistViewHolder, but onBindViewHolder leaves it unbound.
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_home_flat_message, parent, false);
                viewHolder = new ArtistViewHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_keyboard, parent, false);
                int keyboard_pos = Arrays.binarySearch(cardTypes, 5) + 1;
                view.setContentDescription(view.getResources().getString(R.string.home_card_content_description, keyboard_pos, getItemCount()));
                viewHolder = new KeyboardViewHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_background_audio, parent, false);
                viewHolder = new AudioViewHolder(view);
                break;
            // Type 1 lands here, and so does any unlisted number. Only type 1 is bound later, so
            // any other unknown number shows an unbound NFC card.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_home_nfc, parent, false);
                viewHolder = new NfcIconViewHolder(view);
                break;
        }
        return viewHolder;
    }

    //Binds ViewHolders to layout
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Switches on the same card type that chose the holder in onCreateViewHolder, so each cast
        // below matches the holder built for that type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                NfcIconViewHolder nfciconViewHolder = (NfcIconViewHolder) holder;
                // Click listeners are recreated on each bind and replace whatever listener a
                // recycled holder had.
                nfciconViewHolder.getEditNfcSettingsButton().setOnClickListener(new NfcIconClickListener(this));
                nfciconViewHolder.bind(artistId);
                break;
            case 7:
                NfcViewHolder nfcViewHolder = (NfcViewHolder) holder;
                // Both NFC card variants reach the same onEditNfcSettings callback through
                // separate listener classes.
                nfcViewHolder.getEditNfcSettingsButton().setOnClickListener(new NfcImageClickListener(this));
                nfcViewHolder.bind(artistId);
                break;
            case 6:
                AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                // Binds with the playing flag from the constructor or the last toggle, or false
                // after stopPlayback.
                audioViewHolder.bind(artistId, playing);
                // The holder is passed in so the toggle listener can update this card's play
                // button description.
                audioViewHolder.getPlayButton().setOnClickListener(new AudioToggleListener(this, holder));
                audioViewHolder.getAudioTranscriptText().setOnClickListener(new TranscriptClickListener(this));
                break;
            case 5:
                KeyboardViewHolder keyboardViewHolder = (KeyboardViewHolder) holder;
                keyboardViewHolder.getKeyboardButton().setOnClickListener(new KeyboardClickListener(this));
                keyboardViewHolder.bind(artistId);
                break;
            case 3:
            case 9:
                ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
                // Both about layouts share ArtistViewHolder and the same about-button wiring.
                artistViewHolder.bind(artistId);
                artistViewHolder.getReadAboutButton().setOnClickListener(new ArtistAboutClickListener(this));
                break;
            case 2:
            case 8:
                WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
                wallpaperViewHolder.bind(artistId);
                wallpaperViewHolder.getViewButton().setOnClickListener(new WallpaperClickListener(this));
                break;
            // Types 0 and unlisted numbers other than 1 get no binding.
            default:
                break;
        }
    }

    /**
     * GetItemViewType is used to specify the item view type
     * for a specific index in the list of items for optimization.
     * Different item view types cannot use recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        //Card types are configured per artist
        return cardTypes[position];
    }

    /**
     * Fixed by the artist's card order; nothing here changes it after construction.
     */
    @Override
    public int getItemCount() {
        return cardTypes.length;
    }

    /**
     * Takes effect on the next tap, because the listeners read adapter.listener at click time.
     */
    public void setListener(HomeCardAdapter.HomeCardListener listener) {
        this.listener = listener;
    }
}
