package com.google.android.apps.live_case.artists.jeffkoons.wallpaper;

/**
 * Posted on double tap. It jumps back to frame 1 and calls startContinuousRendering when a render
 * controller exists.
 */
class DoubleTapAction implements Runnable{

    final JeffKoonsWallpaperEngine engine;
    // This is a single frame reset.

    DoubleTapAction(JeffKoonsWallpaperEngine koonsWallpaperEngine) {
        engine = koonsWallpaperEngine;
    }

    @Override
    public void run() {
        // We make sure the current frame is set properly.
        engine.setCurrentFrame(1);
        if (engine.getRenderController() != null) {
            engine.getRenderController().startContinuousRendering();
        }
    }
}
