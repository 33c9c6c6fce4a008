/*
 * Links artist selection to the live wallpaper. It checks whether any artist's case is confirmed
 * and whether the SkrillexWallpaper service is the active live wallpaper. It builds the intent
 * that opens the system preview for that service. It also stores the preferred artist as its enum
 * name in the default shared preferences. Both a preview and a change of preferred artist are
 * reported to Analytics.
 */
package com.google.android.apps.live_case.utility;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper;

public class WallpaperUtils {
    /**
     * This method loops the values published by the enum ArtistId to determine if any artist has
     * been already authenticated.
     * @param context Context associated to this operation.
     * @return True: if some artist has been authenticated, False otherwise.
     */
    public static boolean isAnyArtistAvailable(Context context) {
        // Checks each ArtistId constant, NONE included, in declaration order, and returns at the
        // first confirmed one.
        for (ArtistId artist : ArtistId.values()) {
            if (CaseConfirmationPrefs.isConfirmed(context, artist)) {
                return true;
            }
        }
        return false;
    }

    private static Class<? extends WallpaperService> getWallpaperServiceClass(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
        // A null WallpaperInfo means no live wallpaper is set; any live wallpaper other than
        // SkrillexWallpaper also gives null.
        return (wallpaperInfo != null && wallpaperInfo.getComponent().equals(new ComponentName(
                context, SkrillexWallpaper.class))) ? SkrillexWallpaper.class : null;
    }

    public static boolean isSkrillexWallpaperActive(Context context) {
        Class<? extends WallpaperService> activeWallpaperClass = getWallpaperServiceClass(context);
        return (activeWallpaperClass != null) && activeWallpaperClass.equals(SkrillexWallpaper.class);
    }

    public static Intent buildChangeWallpaperIntent(Context context, ArtistId artist) {
        // The intent carries only the component, so the artist reaches the wallpaper through this
        // static holder, set before the preview starts.
        CurrentArtistHolder.setCurrentArtist(artist);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        ComponentName component = new ComponentName(context, SkrillexWallpaper.class);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        Analytics.trackWallpaperPreview(context, artist);
        return intent;
    }

    public static void setPreferredArtist(Context context, ArtistId artist) {
        // Skips both the analytics event and the write when the stored artist is already this one.
        if (artist != getPreferredArtist(context)) {
            Analytics.trackWallpaperSet(context, artist);
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putString(context.getString(R.string.preference_engine_key),
                    artist.toString()).commit();
        }
    }

    public static ArtistId getPreferredArtist(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String preference = sharedPreferences.getString(
                context.getString(R.string.preference_engine_key),
                null);
        if (preference == null) {
            return ArtistId.NONE;
        } else {
            // valueOf throws IllegalArgumentException if the stored name matches no ArtistId
            // constant.
            return ArtistId.valueOf(preference);
        }
    }
}
