package com.google.android.apps.live_case.artists.jeffkoons.wallpaper;

/**
 * Posted when the wallpaper is hidden, so playback restarts from frame 1 before it is shown again.
 */
class ShowEndedAction implements Runnable {

    final JeffKoonsWallpaperEngine engine;

    ShowEndedAction(JeffKoonsWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // We need to render the first frame at the visibility change.

        //Set the frame to frame1
        engine.setCurrentFrame(1);

        // There is no null check here. setVisible posts this only when it has just seen a render
        // controller.
        engine.getRenderController().stopContinuousRendering();
        engine.getRenderController().requestRender();

        //Done we can continue.
        engine.reloadPending = false;
    }
}
