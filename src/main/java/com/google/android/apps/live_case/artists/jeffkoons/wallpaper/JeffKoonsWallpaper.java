/*
 * Wallpaper card asset for the Jeff Koons artist. It names its thumbnail and preview drawables and
 * opens the wallpaper change screen for this artist. It also creates a JeffKoonsWallpaperEngine
 * from the frame count and resource name stored in the default shared preferences.
 */
package com.google.android.apps.live_case.artists.jeffkoons.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.assets.WallpaperAsset;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.engine.BaseRenderer;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

public class JeffKoonsWallpaper extends WallpaperAsset {

    @Override
    public int getThumbnailId() {
        // The thumbnail is given as an xml resource id.
        return R.xml.settings_wallpaper_jeff_koons;
    }

    @Override
    public void showSettings(Activity activity, int id) {
        Intent intent = WallpaperUtils.buildChangeWallpaperIntent(activity, ArtistRegistry.ArtistId.JEFF_KOONS);
        // The given id is used as the request code, so the caller's onActivityResult receives it
        // back.
        activity.startActivityForResult(intent, id);
    }

    @Override
    public int[] getColors(Artist artist, Context context) {
        // Each of the color arrays holds a single drawable id, not a color value.
        return new int[]{ R.drawable.koons_wallpaper_preview };
    }

    @Override
    public int[] getAccentColors(Artist artist, Context context) {
        return new int[]{ R.drawable.koons_onboarding_audio_asset };
    }

    @Override
    public BaseRenderer createEngine(Context context, EngineCallback engineCallback, SurfaceHolder surfaceHolder, boolean isPreview) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Frame count and resource name come from preferences, so a stored choice outlives the
        // engine. 174 and "ballet_29c" apply until a value is stored. The engine reads the same
        // keys again in applyChangedSettings.
        int frameCount = sharedPref.getInt(context.getString(R.string.jeff_koons_wallpaper_framecount_prefs_name), 174);
        String resource = sharedPref.getString(context.getString(R.string.jeff_koons_wallpaper_resource_prefs_name), "ballet_29c");
        return new JeffKoonsWallpaperEngine(context, engineCallback, surfaceHolder, isPreview, resource, frameCount);
    }
}
