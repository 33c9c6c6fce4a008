/*
 * Gson model of the wallpaper list reply. getWallpapers returns null when the JSON has no
 * wallpapers key, because nothing else sets the field.
 */
package com.google.android.apps.live_case.artists.artist3.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The wallpaper list reply of the content server, as Gson reads it.
 */
public class Artist3WallpaperResponse {

    @SerializedName("wallpapers")
    @Expose
    private List<Wallpaper> wallpapers;

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }

}
