/*
 * Shows wallpaper settings for the artist held in ArtistRegistry.current, under a toolbar used as
 * the action bar. onCreate picks the content fragment only on a fresh start: the settings fragment
 * when that artist has a wallpaper card, otherwise a fragment for artists without wallpapers. With
 * no current artist the container stays empty. Each resume logs a screen view tagged with the
 * current artist.
 */
package com.google.android.apps.live_case.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.assets.ArtistAsset;
import com.google.android.apps.live_case.fragment.NoWallpaperPreferencesFragment;
import com.google.android.apps.live_case.fragment.SettingsFragment;

public class WallpaperSettingsActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preferences);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Display the fragment as the main content; a recreated activity gets it back from the
        // saved state.
        if (ArtistRegistry.current != ArtistRegistry.ArtistId.NONE && savedInstanceState == null) {
            // The artist's entry is found by enum ordinal, so ArtistRegistry.artists must list
            // artists in ArtistId order.
            if (ArtistRegistry.artists.get(ArtistRegistry.current.ordinal()).hasCardOfType(ArtistAsset.AssetType.WALLPAPER)) {
                getFragmentManager().beginTransaction()
                        .add(R.id.container, new SettingsFragment())
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .add(R.id.container, new NoWallpaperPreferencesFragment())
                        .commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads ArtistRegistry.current again on each resume, so it logs whichever artist is
        // current at that moment.
        Analytics.trackArtistScreenView(this, R.string.analytics_screen_wallpaper_settings,
                ArtistRegistry.current);
    }
}
