package com.google.android.apps.live_case.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.model.AppItem;

public class ArtistPreferences {

  /**
   * Uses the saved wallpaper artist first and falls back to the last confirmed case only when none
   * is saved.
   */
  public static ArtistId getSelectedArtist(Context context) {
    ArtistId artist = WallpaperUtils.getPreferredArtist(context);
    if (artist == ArtistId.NONE) {
      artist = CaseConfirmationPrefs.getLastCase(context);
    }
    return artist;
  }

  /**
   * Determines whether more than one case has been authenticated.
   * @param context Context associated to this operation.
   * @return True: if there are multiple authenticated artists, False otherwise.
   */
  public static boolean hasMultipleArtists(Context context) {
    // Loops over every ArtistId value, NONE included. Returns true only for two or more confirmed
    // artists.
    int artistCounter = 0;
    for (ArtistId artist : ArtistId.values()) {
      if (CaseConfirmationPrefs.isConfirmed(context, artist)) {
        artistCounter++;
      }
    }
    return artistCounter > 1;
  }

  /**
   * Determines the first authenticated artist.
   *
   * @param context Context associated to this operation.
   * @return the first artist that has been authenticated, or ArtistId.NONE if none has been
   *     authenticated.
   */
  public static ArtistId getFirstAvailableArtist(Context context) {
    // Walks in enum declaration order, so "first" means the earliest-declared confirmed artist.
    for (ArtistId artist : ArtistId.values()) {
      if (CaseConfirmationPrefs.isConfirmed(context, artist)) {
        return artist;
      }
    }
    return ArtistId.NONE;
  }

  public static String getNfcAction(Context context, ArtistId artist) {
    String preferenceKey = buildArtistKey(context.getString(R.string.nfc_action_type), artist);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Falls back to the registry's "nfc_default_action" when nothing is stored for this artist.
    return prefs.getString(preferenceKey, getDefaultNfcAction(context, artist));
  }

  /**
   * Stores the resolved text of actionTitleResId, not the id, so getNfcAction returns that text.
   */
  public static boolean setNfcAction(Context context, ArtistId artist, int actionTitleResId) {
    String preferenceKey = buildArtistKey(context.getString(R.string.nfc_action_type), artist);
    return PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putString(preferenceKey, context.getString(actionTitleResId))
        .commit();
  }

  public static String getAppToLaunchName(Context context, ArtistId artist) {
    String preferenceKey = buildArtistKey(context.getString(R.string.app_to_launch_name_key), artist);
    // Returns null when no name was saved for this artist.
    return PreferenceManager.getDefaultSharedPreferences(context).getString(preferenceKey, null);
  }

  public static String getAppToLaunch(Context context, ArtistId artist) {
    String preferenceKey = buildArtistKey(context.getString(R.string.app_to_launch_key), artist);
    return PreferenceManager.getDefaultSharedPreferences(context).getString(preferenceKey, null);
  }

  /**
   * All keys go into one editor and are committed together. The name is written only when it is
   * non-null and non-empty, so otherwise an earlier saved name for this artist stays.
   */
  public static boolean saveAppToLaunch(Context context, ArtistId artist, AppItem appToLaunch) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    String preferenceKey = buildArtistKey(context.getString(R.string.nfc_action_type), artist);
    editor.putString(preferenceKey, context.getString(R.string.nfc_action_type_app));
    preferenceKey = buildArtistKey(context.getString(R.string.app_to_launch_key), artist);
    editor.putString(preferenceKey, appToLaunch.getDescription());
    if (appToLaunch.getName() != null && !appToLaunch.getName().isEmpty()) {
      preferenceKey = buildArtistKey(context.getString(R.string.app_to_launch_name_key), artist);
      editor.putString(preferenceKey, appToLaunch.getName());
    }
    return editor.commit();
  }


  private static String getDefaultNfcAction(Context context, ArtistId artist) {
    // The registry list is indexed by ordinal, so its entries must follow ArtistId declaration
    // order.
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
                                                                  "nfc_default_action");
  }

  public static String getNfcPayload(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
                                                                  "nfc_payload");
  }

  public static String getArtistQueryValue(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
        "artist_query_value");
  }

  /**
   * Constructs local shared preference keys to avoid naming collisions.
   * @param key The preference identifier we want to search for.
   * @param artist The artist associated to the preference.
   * @return a key name that can be used as a shared preference key.
   */
  public static String buildArtistKey(String key, ArtistId artist) {
    // Keys of ArtistId.SKRILLEX have no artist id prefix.
    // For other artists, construct the key prepending the id.
    return artist.equals(ArtistId.SKRILLEX) ? key : artist.toString() + "_" + key;
  }

  private static boolean isOnboardingComplete(Context context, ArtistId artist) {
    return isPrefFlagSet(context, context.getString(R.string.onboarding_complete), artist);
  }

  /**
   * Returns the earliest-declared confirmed artist whose onboarding flag is unset, or NONE when
   * every confirmed artist is onboarded.
   */
  public static ArtistId getFirstArtistNotOnboarded(Context context) {
    for (ArtistId artist : ArtistId.values()) {
      if (CaseConfirmationPrefs.isConfirmed(context, artist)
          && !ArtistPreferences.isOnboardingComplete(context, artist)) {
        return artist;
      }
    }
    return ArtistId.NONE;
  }

  private static String getArtistIdentifierKey(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
        "artist_identifier");
  }

  public static int getWallpaperImage(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getArrayResourceId(context,
        "wallpaper_image");
  }

  public static int getNfcTabImage(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getArrayResourceId(context,
        "tab_nfc");
  }

  public static String getHomeWallpaperSubhead(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
        "home_wallpaper_subhead");
  }

  public static String getAnalyticsCheckpointLabel(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
        "analytics_checkpoint_label");
  }

  /***
   * Checks whether the artist flag is set.
   *
   * @return true: If the flag is set.
   *         false: If the flag is not set.
   */
  public static boolean isArtistFlagSet(Context context, ArtistId artist) {
    // The registry's artist identifier is used as the key directly, without the buildArtistKey
    // prefix. For example, SKRILLEX with "x" gives "x", and another artist A gives "A_x".
    String key = ArtistPreferences.getArtistIdentifierKey(context, artist);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(key, false);
  }

  public static boolean setArtistFlag(Context context, ArtistId artist, boolean isActive) {
    String key = ArtistPreferences.getArtistIdentifierKey(context, artist);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.edit().putBoolean(key, isActive).commit();
  }

  public static String getArtistFlagKey(Context context, ArtistId artist) {
    return getArtistIdentifierKey(context, artist);
  }

  public static boolean isPrefFlagSet(Context context, String key, ArtistId artist) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(buildArtistKey(key, artist), false);
  }

  public static boolean isPrefFlagSetWithVersionCheck(
      Context context, String key, ArtistId artist) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The only effect here is the package lookup, which throws RuntimeException if it fails. The
    // returned flag is read the same way as in isPrefFlagSet.
    getVersionCode(context);
    return prefs.getBoolean(buildArtistKey(key, artist), false);
  }

  private static int getVersionCode(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // Turns the checked NameNotFoundException into an unchecked exception, so callers declare
      // nothing.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  /**
   * Sets a shared preference flag.
   *
   * @param context The context associated to this operation.
   * @param artist The artist associated to the preference.
   * @param key It will be assigned to the shared preference key for the target shared preferences.
   * @param isSet Boolean value to be set to the preference.
   * @return Whether the operation succeeded.
   */
  public static boolean setPrefFlag(Context context, ArtistId artist, String key, boolean isSet) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Passes through buildArtistKey, so isPrefFlagSet with the same key and artist reads this
    // value.
    return prefs.edit().putBoolean(buildArtistKey(key, artist), isSet).commit();
  }

  public static String getArtistId(Context context, ArtistId artist) {
    // Returns the same registry value as getArtistFlagKey.
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
        "artist_identifier");
  }

  public static String getKeyboardTitle(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
      "keyboard_title");
  }

  public static int getKeyboardImage(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getArrayResourceId(context,
      "keyboard_image");
  }

  public static String getHomeKeyboardSubhead(Context context, ArtistId artist) {
    return ArtistRegistry.artists.get(artist.ordinal()).getStringResource(context,
      "home_keyboard_subhead");
  }
}
