package com.google.android.apps.live_case.wallpaper.engine;

/**
 * What a renderer asks of the wallpaper engine that hosts its GLSurfaceView.
 */
public interface EngineCallback {

    /** Switches back to rendering only when asked. */
    void onRestart();

    /** Switches to continuous rendering. */
    void onDestroy2();

    /** Asks for one frame to be drawn. */
    void onRendererReady();

    /** Runs the runnable on the GL thread. */
    void post(Runnable runnable);
}
