package com.google.android.apps.live_case.cards;

import android.view.View;

class KeyboardClickListener implements View.OnClickListener {

    final HomeCardAdapter adapter;

    KeyboardClickListener(HomeCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // notifyDataSetChanged() runs only after the listener returns, and not at all when no
            // listener is set.
            adapter.listener.onKeyboardClicked(adapter.artistId);
            adapter.notifyDataSetChanged();
        }
    }
}
