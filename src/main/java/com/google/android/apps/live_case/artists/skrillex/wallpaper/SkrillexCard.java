/*
 * Describes the Skrillex wallpaper to the rest of the app: the drawables that stand for it, the
 * resource used as its thumbnail, how its renderer is built and how its settings screen opens.
 * WallpaperEngine.createRenderer calls createEngine through the WallpaperAsset type to get the
 * renderer. A screen that calls showSettings later receives the result under the request code it
 * passed.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.assets.WallpaperAsset;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.engine.BaseRenderer;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

/**
 * Wallpaper asset that creates the Skrillex engine and opens its change-wallpaper screen.
 */
public class SkrillexCard extends WallpaperAsset {
    @Override
    public int[] getColors(Artist artist, Context context) {
        // These are drawable resource ids, not color values.
        return new int[] {R.drawable.onboarding_wallpaper_daytime, R.drawable.onboarding_wallpaper_night, R.drawable.onboarding_satellite};
    }

    @Override
    public int getThumbnailId() {
        // This is an XML resource id, not a drawable id, so callers must not load it as an image.
        return R.xml.settings_wallpaper_skrillex;
    }

    @Override
    public BaseRenderer createEngine(Context context, EngineCallback engineCallback, SurfaceHolder surfaceHolder, boolean wasPreviewPrimed) {
        // wasPreviewPrimed is passed on unchanged; WallpaperEngine supplies its isPreview flag
        // here.
        return new SkrillexWallpaperEngine(context, engineCallback, surfaceHolder, wasPreviewPrimed);
    }

    @Override
    public int[] getAccentColors(Artist artist, Context context) {
        // No accent colors: returns an empty array rather than null.
        return new int[0];
    }

    @Override
    public void showSettings(Activity fromActivity, int requestCode) {
        // The intent always names SKRILLEX, whatever artist the other methods were given.
        Intent changeWallpaperIntent = WallpaperUtils.buildChangeWallpaperIntent(fromActivity, ArtistRegistry.ArtistId.SKRILLEX);

        // The result comes back to fromActivity's onActivityResult with requestCode.
        fromActivity.startActivityForResult(changeWallpaperIntent, requestCode);
    }
}
