/*
 * Click handler tied to one StylePreviewFragment. Each click starts WallpaperSettingsActivity with
 * an intent that has no extras, so the intent names no artist.
 */
package com.google.android.apps.live_case.fragment;

import android.content.Intent;
import android.view.View;

import com.google.android.apps.live_case.activity.WallpaperSettingsActivity;

/**
 * Opens the wallpaper settings of the current artist from the preferences screen.
 */
class StylePreviewClickListener implements View.OnClickListener {

    final StylePreviewFragment fragment;

    StylePreviewClickListener(StylePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity() is null while the fragment is detached, and building the Intent from a
        // null context throws. Clicks must therefore arrive only while the fragment is attached.
        fragment.startActivity(new Intent(fragment.getActivity(), WallpaperSettingsActivity.class));
    }
}
