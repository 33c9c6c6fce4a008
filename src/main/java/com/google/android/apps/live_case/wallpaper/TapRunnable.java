/*
 * Holds a FrameRenderer for a double tap; running it does nothing.
 */
package com.google.android.apps.live_case.wallpaper;

class TapRunnable implements Runnable {
    final FrameRenderer renderer;

    TapRunnable(FrameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() { }

}
