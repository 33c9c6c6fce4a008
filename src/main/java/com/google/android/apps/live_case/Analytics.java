/*
 * Reports screen views and events to Google Analytics through the single Tracker that
 * LiveCaseApplication.getTracker hands out, so every method here shares that tracker's state.
 * Screen names, categories and actions come from string resources read through the given Context.
 * Event labels come from one of three places: ArtistPreferences.getAnalyticsCheckpointLabel for
 * artist events, the text of a string resource id passed by the caller, or a caller-supplied
 * string used as is. Each method builds and sends one hit and returns nothing.
 */
package com.google.android.apps.live_case;

import android.content.Context;

import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    /**
     * Sets the screen name from the string resource screenId and sends a screen-view hit. The name
     * stays on the shared tracker, so later hits from it also carry that name until another screen
     * view replaces it.
     */
    public static void trackScreenView(Context context, int screenId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.setScreenName(context.getString(screenId));
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackArtistScreenView(Context context, int screenId, ArtistRegistry.ArtistId artistId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        // Looks the artist up by enum ordinal, so this relies on ArtistRegistry.artists being
        // ordered the same way as ArtistId.
        String artistName = ArtistRegistry.artists.get(artistId.ordinal()).getName();
        // The name is joined with " - ". For example, a screen string "About" gives "About - "
        // followed by the artist's getName() value.
        t.setScreenName(context.getString(screenId) + " - " + artistName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an artist-feature event for starting the audio tour, labelled with the artist's
     * checkpoint label from ArtistPreferences.
     */
    public static void trackAudioTourPlay(Context context, ArtistRegistry.ArtistId artistId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_artist_feature))
                .setAction(context.getString(R.string.analytics_action_play_audio_tour))
                .setLabel(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)
                ).build());
    }

    /**
     * Wallpaper-category event for a double tap, labelled with the same checkpoint label as the
     * audio events.
     */
    public static void trackWallpaperDoubleTap(Context context, ArtistRegistry.ArtistId artistId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_wallpaper))
                .setAction(context.getString(R.string.analytics_action_wallpaper_doubletap))
                .setLabel(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)
                ).build());
    }

    /**
     * Counterpart of trackAudioTourPlay; only the action string differs.
     */
    public static void trackAudioTourPause(Context context, ArtistRegistry.ArtistId artistId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_artist_feature))
                .setAction(context.getString(R.string.analytics_action_pause_audio_tour))
                .setLabel(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)
                ).build());
    }

    /**
     * nfcChoiceId is a string resource id whose text becomes the label, so both NFC methods report
     * the same label for the same choice.
     */
    public static void trackNfcChoiceSelected(Context context, int nfcChoiceId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_nfc_choice))
                .setAction(context.getString(R.string.analytics_action_nfc_choice_selected))
                .setLabel(context.getString(nfcChoiceId)
                ).build());
    }

    /**
     * Same category and label as trackNfcChoiceSelected, with the used action instead of the
     * selected one.
     */
    public static void trackNfcChoiceUsed(Context context, int nfcChoiceId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_nfc_choice))
                .setAction(context.getString(R.string.analytics_action_nfc_choice_used))
                .setLabel(context.getString(nfcChoiceId)
                ).build());
    }

    /**
     * The wallpaper events share one category and one label source; set, preview and double tap
     * differ only in their action.
     */
    public static void trackWallpaperSet(Context context, ArtistRegistry.ArtistId artistId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_wallpaper))
                .setAction(context.getString(R.string.analytics_action_wallpaper_set))
                .setLabel(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId))
                .build());
    }

    /**
     * Sent for a wallpaper preview and labelled like trackWallpaperSet.
     */
    public static void trackWallpaperPreview(Context context, ArtistRegistry.ArtistId artistId) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_wallpaper))
                .setAction(context.getString(R.string.analytics_action_wallpaper_preview))
                .setLabel(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)).build());
    }

    /**
     * Picks the on or off action from isTurnedOn and passes checkpoint unchanged to the builder as
     * the label.
     */
    public static void trackNotificationToggle(Context context, boolean isTurnedOn, String checkpoint) {
        Tracker t = LiveCaseApplication.getTracker(context);
        String action = isTurnedOn ?
                context.getString(R.string.analytics_action_notifications_on)
                : context.getString(R.string.analytics_action_notifications_off);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_notifications))
                .setAction(action)
                .setLabel(checkpoint)
                .build());
    }

    /**
     * titleRes is resolved to its string, so the label is that string's text in the current
     * locale.
     */
    public static void trackKeyboardButtonClick(Context context, int titleRes) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_keyboard))
                .setAction(context.getString(R.string.analytics_action_button_clicked))
                .setLabel(context.getString(titleRes))
                .build());
    }

    /**
     * Unlike the button event, the key arrives as a plain string and is sent verbatim as the
     * label.
     */
    public static void trackKeyboardKeyPress(Context context, String key) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_keyboard))
                .setAction(context.getString(R.string.analytics_action_keyboard_key_pressed))
                .setLabel(key)
                .build());
    }

    /**
     * Keyboard-category event whose label is the caller's tab label string.
     */
    public static void trackKeyboardTabSelect(Context context, String label) {
        Tracker t = LiveCaseApplication.getTracker(context);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(R.string.analytics_category_keyboard))
                .setAction(context.getString(R.string.analytics_action_keyboard_tab_selected))
                .setLabel(label)
                .build());
    }
}
