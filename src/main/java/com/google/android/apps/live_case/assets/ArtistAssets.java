package com.google.android.apps.live_case.assets;

import com.google.android.apps.live_case.artists.ArtistRegistry;

import java.util.List;

public class ArtistAssets {

    /**
     * Returns null only when the list is null or empty. An index outside the list still throws.
     */
    public static WallpaperAsset getWallpaper(int artistNumber, int index) {
        List<ArtistAsset> wallpapers = ArtistRegistry.artists
                .get(artistNumber)
                .getCardsByType(ArtistAsset.AssetType.WALLPAPER);
        if (wallpapers != null && wallpapers.size() > 0) {
            return (WallpaperAsset)wallpapers.get(index);
        }
        return null;
    }

    /**
     * Has no null or empty check, unlike getWallpaper.
     */
    public static KeyboardAsset getKeyboard(int artistNumber, int index) {
        return (KeyboardAsset)ArtistRegistry.artists
                .get(artistNumber)
                .getCardsByType(ArtistAsset.AssetType.KEYBOARD)
                .get(index);
    }
}
