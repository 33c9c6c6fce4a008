/*
 * One-shot global-layout listener that removes itself from the root's observer and then starts
 * GatekeeperFragment's circular reveal, so the reveal runs once, after root has a size.
 */
package com.google.android.apps.live_case.fragment;

import android.view.ViewTreeObserver;

class GatekeeperLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final GatekeeperFragment gatekeeper;

    GatekeeperLayoutListener(GatekeeperFragment gatekeeper) {
        this.gatekeeper = gatekeeper;
    }

    @Override
    public void onGlobalLayout() {
        gatekeeper.root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        gatekeeper.revealContent();
    }
}
