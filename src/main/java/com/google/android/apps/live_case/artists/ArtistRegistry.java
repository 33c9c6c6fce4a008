/*
 * Holds the shared artist list and the currently selected artist id, and routes NFC action strings
 * to the artists in list order. Each lookup stops at the first artist that claims the action.
 */
package com.google.android.apps.live_case.artists;

import android.content.Context;

import com.google.android.apps.live_case.artists.artist3.JeremyScottArtist;
import com.google.android.apps.live_case.artists.jeffkoons.JeffKoonsArtist;
import com.google.android.apps.live_case.artists.skrillex.SkrillexArtist;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.Arrays;
import java.util.List;

public class ArtistRegistry {
    /**
     * Shared, mutable selection that stays NONE until some caller assigns it.
     */
    public static ArtistId current = ArtistId.NONE;

    public enum ArtistId {
        SKRILLEX,
        JEFF_KOONS,
        ARTIST3,
        NONE
    }

    public enum CardLayout {
        CARD_VIEW,
        CARD_VIEW_SHARE,
        FULL_BLEED,
        FULL_BLEED_SHARE
    }

    /**
     * The list order decides which artist wins an action, and NullArtist sits last and claims
     * nothing. Arrays.asList gives a fixed-size list.
     */
    public static List<Artist> artists = Arrays.asList(
            new SkrillexArtist(),
            new JeffKoonsArtist(),
            new JeremyScottArtist(),
            new NullArtist()
    );

    public static void dispatchAction(String action, Context context) {
        for (Artist artist : artists) {
            if (artist.handleAction(action, context)) {
                break;
            }
        }
    }

    public static NfcOptionUtility.ActionLabel findNfcAction(String action, Context context) {
        NfcOptionUtility.ActionLabel result = null;

        for (Artist artist : artists) {
            result = artist.getNfcAction(action, context);

            if (result != null) {
                break;
            }
        }

        // This is null when no artist recognises the action.
        return result;
    }
}
