package com.google.android.apps.live_case;

import android.content.Context;

import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.gms.b.i;
import com.google.android.gms.b.l;

/**
 * Static helpers. Each call fetches the shared tracker from LiveCaseApplication, so whichever call
 * comes first builds it.
 */
public class Analytics {

    public static void trackScreenView(Context context, int screenId) {
        // The screen string is passed to the tracker before the hit is built and sent.
        l t = LiveCaseApplication.getTracker(context);
        t.a(context.getString(screenId));
        t.a(new i.d().a());
    }

    public static void trackArtistScreenView(Context context, int screenId, ArtistRegistry.ArtistId artistId) {
        l t = LiveCaseApplication.getTracker(context);
        // ArtistRegistry.artists is indexed by enum ordinal, so its order must match the
        // declaration order of ArtistId.
        String artistName = ArtistRegistry.artists.get(artistId.ordinal()).c();
        // The name is joined with " - ". For example, a screen string "About" gives "About - "
        // followed by the artist's c() value.
        t.a(context.getString(screenId) + " - " + artistName);
        t.a(new i.d().a());
    }

    public static void trackAudioTourPlay(Context context, ArtistRegistry.ArtistId artistId) {
        l t = LiveCaseApplication.getTracker(context);
        // Each event chains a category string, then an action string, then a label. Here the label
        // is the artist's checkpoint label from ArtistPreferences.
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_artist_feature))
                .b(context.getString(R.string.analytics_action_play_audio_tour))
                .c(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)
                ).a());
    }

    public static void trackWallpaperDoubleTap(Context context, ArtistRegistry.ArtistId artistId) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_wallpaper))
                .b(context.getString(R.string.analytics_action_wallpaper_doubletap))
                .c(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)
                ).a());
    }

    public static void trackAudioTourPause(Context context, ArtistRegistry.ArtistId artistId) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_artist_feature))
                .b(context.getString(R.string.analytics_action_pause_audio_tour))
                .c(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)
                ).a());
    }

    /**
     * nfcChoiceId must be a string resource id, or getString throws Resources.NotFoundException.
     * The resolved text becomes the label.
     */
    public static void trackNfcChoiceSelected(Context context, int nfcChoiceId) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_nfc_choice))
                .b(context.getString(R.string.analytics_action_nfc_choice_selected))
                .c(context.getString(nfcChoiceId)
                ).a());
    }

    public static void trackNfcChoiceUsed(Context context, int nfcChoiceId) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_nfc_choice))
                .b(context.getString(R.string.analytics_action_nfc_choice_used))
                .c(context.getString(nfcChoiceId)
                ).a());
    }

    public static void trackWallpaperSet(Context context, ArtistRegistry.ArtistId artistId) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_wallpaper))
                .b(context.getString(R.string.analytics_action_wallpaper_set))
                .c(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId))
                .a());
    }

    public static void trackWallpaperPreview(Context context, ArtistRegistry.ArtistId artistId) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_wallpaper))
                .b(context.getString(R.string.analytics_action_wallpaper_preview))
                .c(ArtistPreferences.getAnalyticsCheckpointLabel(context, artistId)).a());
    }

    /**
     * The boolean only picks which action string is used. checkpoint is passed through as the
     * label unchanged, null included.
     */
    public static void trackNotificationToggle(Context context, boolean isTurnedOn, String checkpoint) {
        l t = LiveCaseApplication.getTracker(context);
        String action = isTurnedOn ?
                context.getString(R.string.analytics_action_notifications_on)
                : context.getString(R.string.analytics_action_notifications_off);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_notifications))
                .b(action)
                .c(checkpoint)
                .a());
    }

    public static void trackKeyboardButtonClick(Context context, int titleRes) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_keyboard))
                .b(context.getString(R.string.analytics_action_button_clicked))
                .c(context.getString(titleRes))
                .a());
    }

    /**
     * key and label are sent exactly as given, with no resource lookup.
     */
    public static void trackKeyboardKeyPress(Context context, String key) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_keyboard))
                .b(context.getString(R.string.analytics_action_keyboard_key_pressed))
                .c(key)
                .a());
    }

    public static void trackKeyboardTabSelect(Context context, String label) {
        l t = LiveCaseApplication.getTracker(context);
        t.a(new i.a()
                .a(context.getString(R.string.analytics_category_keyboard))
                .b(context.getString(R.string.analytics_action_keyboard_tab_selected))
                .c(label)
                .a());
    }
}
