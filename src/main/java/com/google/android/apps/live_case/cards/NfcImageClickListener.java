package com.google.android.apps.live_case.cards;

import android.view.View;

class NfcImageClickListener implements View.OnClickListener {

    final HomeCardAdapter adapter;

    NfcImageClickListener(HomeCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // notifyDataSetChanged() runs only after the listener returns, and not at all when no
            // listener is set.
            adapter.listener.onEditNfcSettings(adapter.artistId);
            adapter.notifyDataSetChanged();
        }
    }
}
