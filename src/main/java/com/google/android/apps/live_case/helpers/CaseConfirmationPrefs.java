/*
 * Records which case styles were confirmed, in the default SharedPreferences: a per-case boolean
 * and timestamp under keys from ArtistPreferences.buildArtistKey, plus the name of the most
 * recently confirmed case. markConfirmed writes all three in one commit; isConfirmed and
 * getConfirmedCases read the booleans, and getLastCase reads the name with a fallback.
 */
package com.google.android.apps.live_case.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.utility.ArtistPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaseConfirmationPrefs {

    public static ArtistId getLastCase(Context context) {
        // With no stored value the default name NONE is parsed; a stored name that matches no
        // ArtistId constant makes valueOf throw.
        ArtistId lastCase = ArtistId.valueOf(PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        context.getString(R.string.pref_last_case_confirmed),
                        ArtistId.NONE.toString()));

        // Without a stored last case, fall back to SKRILLEX if that case is confirmed.
        if (lastCase == ArtistId.NONE && isConfirmed(context, ArtistId.SKRILLEX)) {
            // Applies only when nothing was stored; a stored case is returned as is.
            lastCase = ArtistId.SKRILLEX;
        }

        return lastCase;
    }

    @SuppressLint("CommitPrefEdits")
    public static void markConfirmed(Context context, ArtistId caseId) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // The shared confirmed prefix is combined with the case id, so each case has its own flag.
        sharedPreferencesEditor.putBoolean(ArtistPreferences.buildArtistKey(
                context.getString(R.string.pref_nfc_case_confirmed),
                caseId), true);
        // Milliseconds since the epoch at the time of confirming.
        sharedPreferencesEditor.putLong(ArtistPreferences.buildArtistKey(
                context.getString(R.string.pref_nfc_case_confirmed_date),
                caseId), new Date().getTime());
        // Overwritten on every call, so getLastCase returns the latest confirmation.
        sharedPreferencesEditor.putString(
                context.getString(R.string.pref_last_case_confirmed),
                caseId.toString());
        // commit writes synchronously on the calling thread.
        sharedPreferencesEditor.commit();
    }

    public static boolean isConfirmed(Context context, ArtistId caseId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ArtistPreferences.buildArtistKey(
                        context.getString(R.string.pref_nfc_case_confirmed),
                        caseId), false);
    }

    public static List<ArtistId> getConfirmedCases(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        List<ArtistId> confirmedCases = new ArrayList<ArtistId>();

        final String nfcConfirmedKey = context.getString(R.string.pref_nfc_case_confirmed);
        // Walks ArtistId in declaration order, so the list keeps that order; any constant, NONE
        // included, appears if its flag is true, and the list is empty when none is.
        for (ArtistId artist : ArtistId.values()) {
            Boolean isConfirmed = prefs.getBoolean(ArtistPreferences.buildArtistKey(nfcConfirmedKey,
                    artist), false);
            if (isConfirmed) {
                confirmedCases.add(artist);
            }
        }
        return confirmedCases;
    }
}
