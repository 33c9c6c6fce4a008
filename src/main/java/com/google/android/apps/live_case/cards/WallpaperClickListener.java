/*
 * Sends a tap on a wallpaper card's view button to the HomeCardAdapter listener with the adapter's
 * artist id, and does nothing without a listener.
 */
package com.google.android.apps.live_case.cards;

import android.view.View;

class WallpaperClickListener implements View.OnClickListener {

    final HomeCardAdapter adapter;

    WallpaperClickListener(HomeCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onWallpaperViewClicked(adapter.artistId);
        }
    }
}
