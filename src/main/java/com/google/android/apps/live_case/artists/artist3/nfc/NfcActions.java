/*
 * Builds the NFC choice list for this artist and maps an action-type string back to either a
 * behaviour or a display label. Types are compared case-insensitively against two string
 * resources, and the same resource ids are stored on the AppAction built for each choice. A type
 * read back from a choice therefore leads either to the system keyboard picker or to viewing the
 * artist website URL. Any other type makes performAction return false and getNfcAction return
 * null. Every method reads strings through the passed Context, and the type strings must be
 * non-null because equalsIgnoreCase is called on them.
 */
package com.google.android.apps.live_case.artists.artist3.nfc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages actions necessary for Jeremy Scott
 */
public class NfcActions {

    /**
     * A thin alias for buildActions; nothing is cached, so each call pays for the resource lookups
     * again.
     */
    public static List<AppAction> getActions(Context mContext) {
        return buildActions(mContext);
    }

    public static List<AppAction> buildActions(Context mContext) {
        List<AppAction> actions = new ArrayList<>();
        // The first entry is a no-argument AppAction, so the list always holds three entries with
        // the two real choices at indices 1 and 2.
        actions.add(new AppAction());
        actions.add(new AppAction(mContext.getString(R.string.jeremy_scott_nfc_scott_keyboard),
                                  null,
                                  R.drawable.nfc_koons_collection,
                                  R.string.jeremy_scott_nfc_action_type_show_input,
                                  AppAction.ActionType.STANDARD_TYPE,
                                  mContext.getString(R.string.jeremy_scott_nfc_action_message_scott_input),
                                  R.string.analytics_label_nfc_choice_scott_show_input));
        // The website title resource fills the placeholder of two format strings: one for the
        // choice title and one for its message.
        actions.add(new AppAction(
                String.format(mContext.getString(R.string.jeremy_scott_nfc_scott_website_pre_subtext),
                        mContext.getString(R.string.nfc_artist_website_title)),
                null,
                R.drawable.nfc_artist_website_icon,
                R.string.jeremy_scott_nfc_action_type_show_website,
                AppAction.ActionType.STANDARD_TYPE,
                String.format(mContext.getString(R.string.jeremy_scott_nfc_action_message_scott_website),
                              mContext.getString(R.string.nfc_artist_website_title)),
                R.string.analytics_label_nfc_choice_launch_artist_website));

        return actions;
    }

    public static boolean performAction(String type, Context mContext) {
        // Starts as true and only the final else clears it, so true means one of the two branches
        // ran, not that the picker or browser actually appeared.
        boolean actionFound = true;
        if (type.equalsIgnoreCase(mContext.getString(R.string.jeremy_scott_nfc_action_type_show_input))) {
            showInputPicker(mContext);
        } else if (type.equalsIgnoreCase(mContext.getString(R.string.jeremy_scott_nfc_action_type_show_website))) {
            // The URL comes from a string resource, not from the caller.
            openUrl(mContext, mContext.getString(R.string.jeremy_scott_nfc_website_url));
        } else {
            actionFound = false;
        }

        return actionFound;
    }

    public static NfcOptionUtility.ActionLabel getNfcAction(String actionType, Context mContext) {
        // Stays null for an unrecognised type, so callers must handle a null label.
        NfcOptionUtility.ActionLabel actionLabel = null;
        if (actionType.equalsIgnoreCase(
                mContext.getString(R.string.jeremy_scott_nfc_action_type_show_input))) {
            actionLabel = new NfcOptionUtility.ActionLabel(String.format(mContext.getString(R.string.nfc_current_action_label),
                    mContext.getString(R.string.jeremy_scott_nfc_scott_keyboard_subtext)), R.drawable.nfc_ic_koons_collection);
        } else if (actionType.equalsIgnoreCase(
                mContext.getString(R.string.jeremy_scott_nfc_action_type_show_website))) {
            // Nested formatting: the inner call fills the website pre-subtext with the artist's
            // NFC name, and the outer call fills the current-action label with that result.
            actionLabel = new NfcOptionUtility.ActionLabel(String.format(mContext.getString(R.string.nfc_current_action_label),
                    String.format(mContext.getString(R.string.jeremy_scott_nfc_scott_website_pre_subtext), mContext.getString(R.string.jeremy_scott_nfc))), R.drawable.nfc_ic_news_weather_unselected);
        }

        return actionLabel;
    }

    /**
     * Show the input picker to let the user select a new keyboard
     * @param mContext The current context
     */
    public static void showInputPicker(Context mContext) {
        // The event is tracked before the service lookup, so it is counted even when no
        // InputMethodManager is available.
        Analytics.trackNfcChoiceUsed(mContext, R.string.analytics_label_nfc_choice_scott_show_input);
        InputMethodManager iMgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; in that case the picker is skipped without any error.
        if (iMgr != null) {
            iMgr.showInputMethodPicker();
        }
    }

    /**
     * Open the provided url, launching the appropriate intent (viewer or otherwise)
     * @param mContext The current context
     * @param url The url to navigate to
     */
    public static void openUrl(Context mContext, String url) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // No FLAG_ACTIVITY_NEW_TASK is added, so mContext needs to be an Activity. If no app can
        // handle the URI, startActivity throws ActivityNotFoundException to the caller.
        mContext.startActivity(viewIntent);
    }
}
