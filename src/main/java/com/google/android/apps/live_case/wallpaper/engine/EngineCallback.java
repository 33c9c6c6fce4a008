package com.google.android.apps.live_case.wallpaper.engine;

/**
 * What a renderer asks of the wallpaper engine that hosts its GLSurfaceView.
 */
public interface EngineCallback {

    /** Switches back to rendering only when asked. */
    void stopContinuousRendering();

    /** Switches to continuous rendering. */
    void startContinuousRendering();

    /** Asks for one frame to be drawn. */
    void requestRender();

    /** Runs the runnable on the GL thread. */
    void post(Runnable runnable);
}
