/*
 * Runnable that the engine posts when the wallpaper becomes visible. It rewinds to frame 1, stops
 * continuous rendering, draws once and clears reloadPending; with no render controller, only the
 * frame is reset.
 */
package com.google.android.apps.live_case.artists.jeffkoons.wallpaper;

class ResetAction implements Runnable {

    final JeffKoonsWallpaperEngine engine;

    ResetAction(JeffKoonsWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.setCurrentFrame(1);
        if (engine.getRenderController() != null) {
            engine.getRenderController().stopContinuousRendering();
            engine.getRenderController().requestRender();
            engine.reloadPending = false;
        }
    }
}
