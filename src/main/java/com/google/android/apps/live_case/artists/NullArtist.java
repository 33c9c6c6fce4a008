/*
 * Placeholder artist for ArtistId.NONE: it claims no NFC actions, needs no permissions and has no
 * cards, so registry lookups pass through it.
 */
package com.google.android.apps.live_case.artists;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.assets.ArtistAsset;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.ArrayList;
import java.util.List;

final class NullArtist extends Artist {

    @Override
    public ArtistId getId() {
        return ArtistId.NONE;
    }

    @Override
    public String getName() {
        // Returns null, as getChoices does, so callers reading these values for NONE must allow
        // for null.
        return null;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public List<ArtistAsset> getCards() {
        // Returns a new empty list on each call, so getCardsByType returns an empty list and
        // hasCardOfType returns false.
        return new ArrayList<>();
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
        return null;
    }

    @Override
    public List<AppAction> getChoices(Context context) {
        return null;
    }

    @Override
    public boolean handleAction(String action, Context context) {
        return false;
    }

    @Override
    public ArtistRegistry.CardLayout getLayoutType() {
        return ArtistRegistry.CardLayout.CARD_VIEW;
    }

    @Override
    public int[] getOrder() {
        // The order has no 6, so hasAudio returns false for this artist.
        return new int[] {1, 2, 3};
    }

    @Override
    public boolean isComingSoon() {
        return false;
    }
}
