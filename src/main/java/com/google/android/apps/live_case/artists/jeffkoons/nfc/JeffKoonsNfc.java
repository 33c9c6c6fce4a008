/*
 * Maps the Jeff Koons NFC action strings to labels and to launches. getNfcAction and handleAction
 * compare the action, ignoring case, against the same three action-type string resources, and
 * getNfcChoices passes those resource ids into its AppAction entries. Each open method records
 * analytics before it starts its activity.
 */
package com.google.android.apps.live_case.artists.jeffkoons.nfc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.activity.AboutPartnerActivity;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * NFC Actions
 */
public class JeffKoonsNfc {

    /**
     * Returns a label made of "Current: " plus the choice's display name, with its icon. Any other
     * action gives null, so ArtistRegistry.findNfcAction can ask the next artist. A null action
     * throws at the first comparison.
     */
    public static NfcOptionUtility.ActionLabel getNfcAction(String action, Context context) {
        NfcOptionUtility.ActionLabel nfcAction = null;

        // The resource is read again on each call, and values that differ only in case still
        // match.
        if (action.equalsIgnoreCase(context.getString(R.string.jeff_koons_nfc_action_type_experience_art))) {
            String text = "Current: " + context.getString(R.string.jeff_koons_nfc_experience_art);
            nfcAction = new NfcOptionUtility.ActionLabel(text, R.drawable.nfc_ic_vreality_unselected);
        } else if (action.equalsIgnoreCase(context.getString(R.string.jeff_koons_nfc_action_type_find_museum))) {
            String text = "Current: " + context.getString(R.string.jeff_koons_nfc_find_museums);
            nfcAction = new NfcOptionUtility.ActionLabel(text, R.drawable.nfc_ic_find_museums_unselected);
        } else if (action.equalsIgnoreCase(context.getString(R.string.jeff_koons_nfc_action_type_koons_collection))) {
            String text = "Current: " + context.getString(R.string.jeff_koons_nfc_koons_collection);
            nfcAction = new NfcOptionUtility.ActionLabel(text, R.drawable.nfc_ic_koons_collection);
        }

        return nfcAction;
    }


    public static List<AppAction> getNfcChoices(Context context) {
        List<AppAction> choices = new ArrayList<>();
        // A no-argument AppAction is placed first, ahead of the three artist choices.
        choices.add(new AppAction());
        // Each choice carries its action-type resource id, which is the string that getNfcAction
        // and handleAction later match, together with a message and an analytics label id.
        choices.add(new AppAction(context.getString(R.string.jeff_koons_nfc_koons_collection),context.getString(R.string.jeff_koons_nfc_koons_collection_subtext), R.drawable.nfc_koons_collection, R.string.jeff_koons_nfc_action_type_koons_collection, AppAction.ActionType.STANDARD_TYPE, context.getString(R.string.jeff_koons_nfc_action_message_koons_collection), R.string.analytics_label_nfc_choice_koons_collection));
        choices.add(new AppAction(context.getString(R.string.jeff_koons_nfc_find_museums),context.getString(R.string.jeff_koons_nfc_find_museums_subtext), R.drawable.nfc_find_museums, R.string.jeff_koons_nfc_action_type_find_museum, AppAction.ActionType.STANDARD_TYPE, context.getString(R.string.jeff_koons_nfc_action_message_find_museum), R.string.analytics_label_nfc_choice_koons_find_museum));
        choices.add(new AppAction(context.getString(R.string.jeff_koons_nfc_experience_art),context.getString(R.string.jeff_koons_nfc_experience_art_subtext), R.drawable.nfc_vreality,R.string.jeff_koons_nfc_action_type_experience_art, AppAction.ActionType.STANDARD_TYPE, context.getString(R.string.jeff_koons_nfc_action_message_experience_art), R.string.analytics_label_nfc_choice_koons_experience_vr_art));
        return choices;
    }

    public static boolean handleAction(String action, Context context) {
        // Starts true and is cleared only in the final else, so any matched branch reports the
        // action as handled after launching.
        boolean handled = true;

        if (action.equalsIgnoreCase(context.getString(R.string.jeff_koons_nfc_action_type_experience_art))) {
            openVrArt(context);

        } else if (action.equalsIgnoreCase(context.getString(R.string.jeff_koons_nfc_action_type_find_museum))) {
            openFindMuseums(context);

        } else if (action.equalsIgnoreCase(context.getString(R.string.jeff_koons_nfc_action_type_koons_collection))) {
            openKoonsCollection(context);
        } else {
            handled = false;
        }

        return handled;
    }

    public static void openKoonsCollection(Context context) {
        Analytics.trackNfcChoiceUsed(context,R.string.analytics_label_nfc_choice_koons_collection);
        Intent intent = new Intent(context, AboutPartnerActivity.class);
        // Passes the enum ordinal, which is 1 for JEFF_KOONS in ArtistId's declaration order, so
        // reordering that enum changes what this extra refers to.
        intent.putExtra("caseOrdinal", ArtistRegistry.ArtistId.JEFF_KOONS.ordinal());
        context.startActivity(intent);
    }

    public static void openFindMuseums(Context context) {
        Analytics.trackNfcChoiceUsed(context,R.string.analytics_label_nfc_choice_koons_find_museum);
        // The geo URI at 0,0 with a query searches for museums. setPackage limits the intent to
        // that maps app, and startActivity throws ActivityNotFoundException when the app is not
        // installed.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=museums");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }

    public static void openVrArt(Context context) {
        Analytics.trackNfcChoiceUsed(context,R.string.analytics_label_nfc_choice_koons_experience_vr_art);
        // Any app that handles web links can take this view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://performingarts.withgoogle.com/en_us"));
        context.startActivity(intent);
    }
}
