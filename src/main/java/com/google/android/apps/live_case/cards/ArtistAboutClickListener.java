/*
 * Click handler for an artist's about button that forwards the adapter's artist id to the
 * adapter's listener and does nothing while none is set.
 */
package com.google.android.apps.live_case.cards;

import android.view.View;

class ArtistAboutClickListener implements View.OnClickListener {

    final HomeCardAdapter adapter;

    ArtistAboutClickListener(HomeCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onArtistAboutClicked(adapter.artistId);
        }
    }
}
