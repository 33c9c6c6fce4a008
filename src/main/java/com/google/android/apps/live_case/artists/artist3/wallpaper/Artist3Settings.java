/*
 * Wallpaper card for this artist. It supplies the thumbnail and preview drawables, opens the
 * system change-wallpaper flow, and builds the renderer that the wallpaper engine draws with.
 * createEngine reads a frame count and a resource name from the default shared preferences,
 * falling back to 137 and "vintage_tv" when they are unset. It passes them, with the engine's
 * host, surface and round-mode flag, to Artist3Wallpaper.
 */
package com.google.android.apps.live_case.artists.artist3.wallpaper;

import android.app.Activity;
import android.content.Context;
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

/**
 * Wallpaper asset for this artist, creating its wallpaper renderer
 */
public class Artist3Settings extends WallpaperAsset {

    @Override
    public int getThumbnailId() {
        return R.xml.settings_wallpaper_artist3;
    }

    @Override
    public void showSettings(Activity launchingActivity, int requestCode) {
        // The result comes back to launchingActivity's onActivityResult under the requestCode
        // given here.
        launchingActivity.startActivityForResult(WallpaperUtils.buildChangeWallpaperIntent(launchingActivity,
                ArtistRegistry.ArtistId.ARTIST3), requestCode);
    }

    @Override
    public int[] getColors(Artist artist, Context mContext) {
        // Despite the method name, this returns a one-element array of drawable resource ids, not
        // colour values.
        return new int[]{R.drawable.js_onboard_3};
    }

    @Override
    public int[] getAccentColors(Artist artist, Context mContext) {
        return new int[]{R.drawable.koons_onboarding_audio_asset};
    }

    @Override
    public BaseRenderer createEngine(Context context, EngineCallback host, SurfaceHolder holder, boolean isRoundMode) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference keys are string resources, so whatever writes these values must look up
        // the same resource ids.
        int frameCount = mPrefs.getInt(context.getString(
                R.string.artist3_wallpaper_framecount_prefs_name), 137);
        String resource = mPrefs.getString(context.getString(R.string.artist3_wallpaper_resource_prefs_name),
                "vintage_tv");
        // isRoundMode is passed into the constructor parameter named preview, which there controls
        // alarm scheduling and pack selection.
        return new Artist3Wallpaper(context, host, holder, isRoundMode, resource, frameCount);
    }
}
