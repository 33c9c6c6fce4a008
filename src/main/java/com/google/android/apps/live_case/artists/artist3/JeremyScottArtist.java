/*
 * Describes this artist to the app's registry: a fixed id, display name, card layout, status
 * flags, two cards (a keyboard descriptor, then a wallpaper settings asset) and an ordering array.
 * All NFC behaviour is passed straight through to NfcActions along with the caller's context. The
 * action-type strings that the app passes back must therefore match the ones NfcActions builds.
 * The permission hooks report that no permissions are needed and request nothing.
 */
package com.google.android.apps.live_case.artists.artist3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.artist3.keyboard.Artist3KeyboardDescriptor;
import com.google.android.apps.live_case.artists.artist3.nfc.NfcActions;
import com.google.android.apps.live_case.artists.artist3.wallpaper.Artist3Settings;
import com.google.android.apps.live_case.assets.ArtistAsset;
import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist definition for Jeremy Scott
 */
public class JeremyScottArtist extends Artist {
    @Override
    public ArtistRegistry.ArtistId getId() {
        return ArtistRegistry.ArtistId.ARTIST3;
    }

    @Override
    public String getName() {
        return "Jeremy Scott";
    }

    @Override
    public ArtistRegistry.CardLayout getLayoutType() {
        return ArtistRegistry.CardLayout.CARD_VIEW_SHARE;
    }

    @Override
    public boolean isComingSoon() {
        return false;
    }

    @Override
    public boolean isLive() {
        return false;
    }


    @Override
    public List<ArtistAsset> getCards() {
        // A fresh list is built on every call, keyboard card first and wallpaper card second, so a
        // caller can modify it without affecting later calls.
        ArrayList<ArtistAsset> cards = new ArrayList<ArtistAsset>();
        cards.add(new Artist3KeyboardDescriptor());
        cards.add(new Artist3Settings());
        return cards;
    }

    @Override
    public List<AppAction> getChoices(Context mContext) {
        // Returns whatever NfcActions builds; the list is rebuilt from string resources each time.
        return NfcActions.getActions(mContext);
    }

    @Override
    public boolean handleAction(String type, Context mContext) {
        return NfcActions.performAction(type, mContext);
    }

    @Override
    public NfcOptionUtility.ActionLabel getNfcAction(String actionType, Context mContext) {
        return NfcActions.getNfcAction(actionType, mContext);
    }

    /**
     * Returns false because this artist needs no permissions.
     */
    @Override
    @TargetApi(23)
    public boolean needsPermissions(Activity activity) {
        return false;
    }

    /**
     * Left empty to match needsPermissions returning false, so a caller that checks before
     * requesting never has a reason to call it.
     */
    @Override
    @TargetApi(23)
    public void requestPermissions(Activity activity) {
    }

    @Override
    public int[] getOrder() {
        // A new array is returned on every call, so a caller that edits it cannot change later
        // results.
        return new int[] {5, 7, 8, 9};
    }
}
