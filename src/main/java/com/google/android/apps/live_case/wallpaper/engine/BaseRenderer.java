/*
 * Abstract contract between the live wallpaper engine and an artist's renderer. Besides the
 * GLSurfaceView.Renderer frame calls, subclasses receive wallpaper commands, home-screen scroll
 * offsets, visibility changes, surface teardown and a final release. WallpaperEngine implements it
 * to forward each of these calls to the current artist's renderer.
 */
package com.google.android.apps.live_case.wallpaper.engine;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.SurfaceHolder;

/**
 * The renderer every artist's wallpaper engine extends. The GLSurfaceView draws through it, and it
 * is the gesture listener of the wallpaper's GestureDetector, so double taps reach onDoubleTap.
 */
public abstract class BaseRenderer extends GestureDetector.SimpleOnGestureListener
        implements GLSurfaceView.Renderer {

    public abstract void onCommand(String action, int x, int y, int z, Bundle extras,
            boolean resultRequested);

    public abstract void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
            float yOffsetStep, int xPixelOffset, int yPixelOffset);

    public abstract void setVisible(boolean visible);

    public abstract void onSurfaceDestroyed(SurfaceHolder holder);

    public abstract void release();
}
