/*
 * Offers a list of NFC actions, turns a stored action-type string into a display label, and runs
 * the chosen action. Action types are compared case-insensitively with the resolved text of string
 * resources. Only the two artist-specific types, music feed and website, get a label or an action
 * here. The generic earth and skymap choices in the list get null from the label lookup and false
 * from the handler.
 */
package com.google.android.apps.live_case.artists.skrillex.nfc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.utility.NfcOptionUtility;
import com.google.android.apps.live_case.utility.NfcOptionUtility.ActionLabel;

import java.util.ArrayList;
import java.util.List;

public class SkrillexNfc {

    public static NfcOptionUtility.ActionLabel getNfcActionLabel(String actionType, Context context) {
        // Stays null when nothing matches, and that includes the earth and skymap types offered in
        // the choice list. The label texts are fixed literals, not resources.
        ActionLabel action = null;
        // actionType must not be null, because equalsIgnoreCase is called on it.
        if (actionType.equalsIgnoreCase(
                context.getString(R.string.skrillex_nfc_action_type_website))) {
            action = new ActionLabel("Current: Launch Skrillex's website",
                    R.drawable.nfc_ic_website_unselected);

        } else if (actionType.equalsIgnoreCase(
                context.getString(R.string.skrillex_nfc_action_type_music_feed))) {
            action = new ActionLabel("Current: Music feed",
                    R.drawable.nfc_ic_play_unselected);
        }
        return action;
    }


    /**
     * @return list of actions that can be used with the NFC.
     */
    public static List<AppAction> buildNfcChoices(Context context) {
        List<AppAction> actions = new ArrayList<>();
        // Position 0 holds an AppAction made by the no-argument constructor, ahead of the four
        // configured choices, so the list always has five entries.
        actions.add(new AppAction());

        // Artist specific ones.
        actions.add(new AppAction(
                context.getString(R.string.skrillex_nfc_launch_play_title),
                context.getString(R.string.skrillex_nfc_launch_play_subtext),
                R.drawable.nfc_play_icon,
                R.string.skrillex_nfc_action_type_music_feed,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.skrillex_nfc_action_message_play),
                R.string.analytics_label_nfc_choice_skrillex_youtube));
        // The action type is passed as a resource id, and the label and handler methods compare
        // against that id's resolved string. The prompt message joins the generic website message,
        // a space, and the artist website title.
        actions.add(new AppAction(
                context.getString(R.string.skrillex_nfc_launch_website_title),
                context.getString(R.string.skrillex_nfc_launch_website_subtext),
                R.drawable.nfc_website_icon,
                R.string.skrillex_nfc_action_type_website,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.nfc_action_message_website) + " "
                        + context.getString(R.string.skrillex_artist_website_title),
                R.string.analytics_label_nfc_choice_skrillex_website));
        // The last two entries are shared choices that use the generic nfc_ resources rather than
        // artist-specific ones.
        actions.add(new AppAction(
                context.getString(R.string.nfc_open_earth_title),
                context.getString(R.string.nfc_open_earth_subtext),
                R.drawable.nfc_earth_icon, R.string.nfc_action_type_earth,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.nfc_action_message_earth),
                R.string.analytics_label_nfc_choice_earth));
        actions.add(new AppAction(
                context.getString(R.string.nfc_open_skymap_title),
                context.getString(R.string.nfc_open_skymap_subtext),
                R.drawable.nfc_skymap_icon, R.string.nfc_action_type_skymaps,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.nfc_action_message_skymaps),
                R.string.analytics_label_nfc_choice_skymaps));

        return actions;
    }

    /**
     * Handles the NFC action
     *
     * @param action action to launch
     * @return true if the action was handled, false otherwise.
     */
    public static boolean handleNfcAction(String action, Context context) {
        boolean handled;

        // A matched type runs its launcher, which does the analytics, vibration and activity
        // start, and returns true. Any other string returns false with no side effects.
        if (action.equalsIgnoreCase(
                context.getString(R.string.skrillex_nfc_action_type_music_feed))) {
            openYoutubeSite(context);
            handled = true;
        } else if (action.equalsIgnoreCase(
                context.getString(R.string.skrillex_nfc_action_type_website))) {
            openWebsite(context);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    public static void openYoutubeSite(Context context) {
        // The steps run in order: record the choice in analytics, read the URL resource, vibrate,
        // then start an ACTION_VIEW for the URL. If no activity can handle the URL, the exception
        // from startActivity reaches the caller.
        Analytics.trackNfcChoiceUsed(context, R.string.analytics_label_nfc_choice_skrillex_youtube);
        String website = context.getString(R.string.skrillex_artist_aggregation_website);

        NfcOptionUtility.vibrate(context);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(website));
        context.startActivity(intent);
    }

    public static void openWebsite(Context context) {
        // Same steps as openYoutubeSite, with the website URL and the website analytics label,
        // which is the same label id attached to the website entry in buildNfcChoices.
        Analytics.trackNfcChoiceUsed(context, R.string.analytics_label_nfc_choice_skrillex_website);
        String website = context.getString(R.string.skrillex_artist_website);

        NfcOptionUtility.vibrate(context);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(website));
        context.startActivity(intent);
    }
}
