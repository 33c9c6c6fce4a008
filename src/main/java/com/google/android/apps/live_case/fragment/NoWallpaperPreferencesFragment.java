/*
 * Shows a fixed placeholder screen where wallpaper preferences would be; the fragment keeps no
 * state and takes no arguments.
 */
package com.google.android.apps.live_case.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.live_case.R;

public class NoWallpaperPreferencesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_no_wallpaper_preferences, container, false);
    }
}
