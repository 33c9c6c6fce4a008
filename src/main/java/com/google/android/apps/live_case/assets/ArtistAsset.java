package com.google.android.apps.live_case.assets;

/**
 * Represents the abstract superclass to classes representing an asset -- wallpapers,
 * keyboards, audio tracks etc.
 */
public abstract class ArtistAsset {

    public enum AssetType {
        WALLPAPER,
        KEYBOARD,
        SECONDSCREEN,
        BACKGROUND_AUDIO
    }

    /**
     * Each subclass returns a fixed type. ArtistAssets relies on this to cast lists filtered by
     * type.
     */
    public abstract AssetType getType();
}
