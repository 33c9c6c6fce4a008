/*
 * Base for wallpaper assets: fixes the asset type to WALLPAPER. Subclasses build the rendering
 * engine, open a settings screen, supply primary and accent color arrays for an artist, and give a
 * thumbnail resource id.
 */
package com.google.android.apps.live_case.assets;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.wallpaper.engine.BaseRenderer;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

public abstract class WallpaperAsset extends ArtistAsset {

    public abstract BaseRenderer createEngine(
            Context context,
            EngineCallback callback,
            SurfaceHolder surfaceHolder,
            boolean isPreview);

    /**
     * requestCode is the value the caller matches when the settings activity returns its result.
     */
    public abstract void showSettings(Activity activity, int requestCode);

    @Override
    public AssetType getType() { return AssetType.WALLPAPER; }

    public abstract int[] getColors(Artist artist, Context context);

    public abstract int[] getAccentColors(Artist artist, Context context);

    /**
     * Function to retrieve the resource id for the wallpaper thumbnail
     *
     * @return Resource id for the wallpaper thumbnail
     */
    public abstract int getThumbnailId();
}
