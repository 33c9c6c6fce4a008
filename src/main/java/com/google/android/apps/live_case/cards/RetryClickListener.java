/*
 * Forwards a tap on the news error row's retry button to the NewsAdapter's RetryListener, and
 * ignores it while none is set.
 */
package com.google.android.apps.live_case.cards;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final NewsAdapter adapter;

    RetryClickListener(NewsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onRetry();
        }
    }
}
