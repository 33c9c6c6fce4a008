/*
 * A live artist with a single wallpaper card. Its NFC labels, choices and action handling all
 * delegate to JeffKoonsNfc. Its action prefix comes from JEFF_KOONS, giving
 * com.google.android.apps.live_case.jeff_koons.
 */
package com.google.android.apps.live_case.artists.jeffkoons;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.jeffkoons.nfc.JeffKoonsNfc;
import com.google.android.apps.live_case.artists.jeffkoons.wallpaper.JeffKoonsWallpaper;
import com.google.android.apps.live_case.assets.ArtistAsset;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.Arrays;
import java.util.List;

/**
 * Jeff Koons Partner Case
 */
public class JeffKoonsArtist extends Artist {
    @Override
    public ArtistRegistry.ArtistId getId() {
        return ArtistRegistry.ArtistId.JEFF_KOONS;
    }

    @Override
    public String getName() {
        return "Jeff Koons";
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public List<ArtistAsset> getCards() {
        // Builds a new list and a new wallpaper asset on every call, so getCardsByType and
        // hasCardOfType each work on their own copies.
        return Arrays.asList(
                new JeffKoonsWallpaper()
        );
    }

    @Override
    public boolean needsPermissions(Activity activity) {
        return false;
    }

    @Override
    public void requestPermissions(Activity activity) {

    }

    @Override
    public NfcOptionUtility.ActionLabel getNfcAction(String action, Context context) {
        return JeffKoonsNfc.getNfcAction(action, context);
    }

    @Override
    public List<AppAction> getChoices(Context context) {
        return JeffKoonsNfc.getNfcChoices(context);
    }

    @Override
    public boolean handleAction(String action, Context context) {
        // Returns false for actions this artist does not own, which lets
        // ArtistRegistry.dispatchAction try the next artist.
        return JeffKoonsNfc.handleAction(action, context);
    }

    @Override
    public int[] getOrder() {
        // The order starts with 6, so hasAudio returns true at the first element.
        return new int[] {6, 3, 2, 1};
    }

    @Override
    public boolean isComingSoon() {
        return false;
    }

    @Override
    public ArtistRegistry.CardLayout getLayoutType() {
        return ArtistRegistry.CardLayout.CARD_VIEW_SHARE;
    }
}
