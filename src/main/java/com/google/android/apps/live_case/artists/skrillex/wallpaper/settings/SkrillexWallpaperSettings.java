/*
 * Shows the wallpaper settings from an XML preference resource. The file name is set first so
 * every preference reads and writes that named shared preferences file.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.apps.live_case.R;

public class SkrillexWallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("SkrillexWallpaperPrefs");
        addPreferencesFromResource(R.xml.settings_wallpaper_skrillex);
    }
}
