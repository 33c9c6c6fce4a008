/*
 * Shows the preference screen for the artist selected in ArtistRegistry.current, keeping its
 * values in a named shared preferences file rather than the default one.
 */
package com.google.android.apps.live_case.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.assets.ArtistAssets;

public class SettingsFragment extends PreferenceFragment {
    /**
     * The file name has to be set before addPreferencesFromResource, because preferences read
     * their stored values from the manager's file as they are added. The XML resource id comes
     * from getThumbnailId on the current artist's wallpaper at index 0, found by the artist's
     * ordinal.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored where their readers look, as SkrillexWallpaperSettings stores them.
        getPreferenceManager().setSharedPreferencesName("SkrillexWallpaperPrefs");
        // Add preferences from XML
        addPreferencesFromResource(ArtistAssets.getWallpaper(
                ArtistRegistry.current.ordinal(), 0).getThumbnailId());
    }
}
