package com.google.android.apps.live_case.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;
import com.google.android.apps.live_case.wallpaper.engine.WallpaperEngine;

/**
 * A live wallpaper whose engines draw with OpenGL ES 2.0 through a GLSurfaceView that is pointed
 * at the engine's own surface.
 */
public class SkrillexWallpaper extends WallpaperService {

    /*
     * Declare a new class to provide a surface for this
     * wallpaper's drawing commands.
     */
    public class SkrillexEngine extends Engine
            implements EngineCallback {

        /*
         * Use the GLSurfaceView class to manage
         * the surface.
         */
        private SkrillexGLView glView;

        private WallpaperEngine renderer;

        GestureDetector gestureDetector;

        @Override
        public void onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
        }


        public SkrillexEngine(WallpaperService service) {
            // Engine is an inner class of WallpaperService, so the qualified super call binds this
            // engine to the given service instance.
            service.super();
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            /*
             * Create an OpenGL ES 2.0 context
             */
            glView = new SkrillexGLView(SkrillexWallpaper.this);
            // GLSurfaceView only accepts the client version before setRenderer is called, so this
            // must stay ahead of setRenderer.
            glView.setEGLContextClientVersion(2);
            // Asks for the EGL context, and with it the loaded textures, to be kept across pause
            // and resume. The device may still discard it.
            glView.setPreserveEGLContextOnPause(true);

            renderer = new WallpaperEngine(SkrillexWallpaper.this, this, surfaceHolder, isPreview());

            glView.setRenderer(renderer);

            // Frames are drawn only when requestRender is called, until startContinuousRendering
            // switches the view to continuous rendering.
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // The renderer is passed in as the gesture listener, so the double taps it handles
            // come from onTouchEvent. This detector exists only after onCreate.
            gestureDetector = new GestureDetector(SkrillexWallpaper.this.getApplicationContext(), renderer);
        }


        /*
         * Respond to changes in wallpaper position.
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            /* Detach the view from the window
             * before releasing the renderer
             */
            glView.detachFromWindow();
            renderer.release();
            renderer = null;
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                /* OpenGLSurfaceView.onPause() must be called if
                   OpenGLSurfaceView.onResume() was called
                   as both resume and pause affect the rendering of OpenGl
                */
                glView.onResume();
            } else {
                glView.onPause();
            }
            renderer.setVisible(visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

        }


        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            try {
                renderer.onSurfaceDestroyed(holder);
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

        }


        /*
         * Forward wallpaper commands to the renderer.
         */
        @Override
        public Bundle onCommand(String action, int x, int y, int z,
                                Bundle extras, boolean resultRequested) {
            renderer.onCommand(action, x, y, z, extras, resultRequested);
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        // Overriding methods for EngineCallback

        /**
         * Switches the view to render only when requested.
         */
        @Override
        public void stopContinuousRendering() {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        }


        /**
         * Switches the view to continuous rendering.
         */
        @Override
        public void startContinuousRendering() {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }


        /**
         * Requests a single render of the view.
         */
        @Override
        public void requestRender() {
            glView.requestRender();

        }


        /**
         * Runs the given runnable on the GL thread.
         */
        @Override
        public void post(Runnable runnable) {
            glView.queueEvent(runnable);
        }


        /*
         * A GLSurfaceView that draws onto the
         * wallpaper engine's surface.
         */
        class SkrillexGLView extends GLSurfaceView {
            // Constructor
            public SkrillexGLView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // The view is never attached to a window, so it hands out the wallpaper engine's
                // surface holder in place of its own.
                return SkrillexEngine.this.getSurfaceHolder();
            }

            public void detachFromWindow() {
                // onDetachedFromWindow is protected. This wrapper lets the engine call it to stop
                // the GL thread on destroy.
                super.onDetachedFromWindow();
            }

        }
    }

    @Override
    public Engine onCreateEngine() {
        return new SkrillexEngine(this);
    }

}
