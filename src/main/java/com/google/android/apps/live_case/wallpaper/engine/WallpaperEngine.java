/*
 * Keeps the surface state from the GL callbacks (gl, config, size and whether a size has arrived)
 * along with the last visibility. A renderer swapped in later can then be brought to the same
 * point. The change broadcast arrives on the main thread, but the swap itself is posted to the GL
 * thread through EngineCallback.post. The volatile renderer field lets callers on either thread
 * see the new renderer. release must be called to unregister the receiver that the constructor
 * registers.
 */
package com.google.android.apps.live_case.wallpaper.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.assets.ArtistAssets;
import com.google.android.apps.live_case.assets.WallpaperAsset;
import com.google.android.apps.live_case.utility.CurrentArtistHolder;
import com.google.android.apps.live_case.utility.WallpaperUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The one renderer SkrillexWallpaper creates for every artist. It creates the chosen artist's
 * renderer and hands every call on to it. When the wallpaper engine change broadcast names another
 * artist, it switches to that artist's renderer and gives it the surface it already has.
 */
public class WallpaperEngine extends BaseRenderer {
    private final Context context;
    private final EngineCallback callback;
    private final SurfaceHolder surfaceHolder;
    private final boolean isPreview;
    /**
     * Volatile because it is replaced on the GL thread but read by calls that may come from other
     * threads.
     */
    private volatile BaseRenderer renderer;

    // The surface as last handed to the renderer, for a renderer that takes over.
    private GL10 gl;
    private EGLConfig config;
    private int width;
    private int height;
    /**
     * True once onSurfaceChanged has delivered a size for the current surface. It is cleared when
     * the surface is destroyed, so a stale size is never replayed.
     */
    private boolean surfaceChanged;
    private boolean visible;
    /**
     * The artist whose renderer was built last. After the fallback in createRenderer this can
     * differ from the artist that was requested.
     */
    private ArtistId artist;

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // ArtistId.valueOf throws if the extra is missing or is not an exact enum name, so
            // senders must put the enum name under that key.
            switchTo(ArtistId.valueOf(intent.getStringExtra(
                    c.getString(R.string.wallpaper_engine_broadcast_key))));
        }
    };

    public WallpaperEngine(WallpaperService service, EngineCallback callback,
            SurfaceHolder surfaceHolder, boolean isPreview) {
        this.context = service;
        this.callback = callback;
        this.surfaceHolder = surfaceHolder;
        this.isPreview = isPreview;
        // A preview shows the artist the change-wallpaper intent was built for; the set wallpaper
        // shows the preferred one.
        ArtistId artist = isPreview ? CurrentArtistHolder.getCurrentArtist()
                : WallpaperUtils.getPreferredArtist(service);
        renderer = createRenderer(artist);
        // The receiver is registered only after the first renderer exists, so a broadcast can
        // never find renderer null.
        service.registerReceiver(changeReceiver,
                new IntentFilter(service.getString(R.string.wallpaper_engine_change_broadcast)));
    }

    /**
     * NONE (no case chosen yet) has no wallpaper of its own, so it gets the SKRILLEX one, which
     * shows its plain default scene until that case is confirmed.
     */
    private BaseRenderer createRenderer(ArtistId artist) {
        WallpaperAsset wallpaper = ArtistAssets.getWallpaper(artist.ordinal(), 0);
        // For example, NONE gives null here. artist then becomes SKRILLEX, and this.artist records
        // SKRILLEX, not NONE.
        if (wallpaper == null) {
            artist = ArtistId.SKRILLEX;
            wallpaper = ArtistAssets.getWallpaper(artist.ordinal(), 0);
        }
        // The artist drawn, last built or shown, is the one whose settings
        // WallpaperSettingsActivity shows.
        this.artist = artist;
        ArtistRegistry.current = artist;
        return wallpaper.createEngine(context, callback, surfaceHolder, isPreview);
    }

    /**
     * The new renderer is built here, on the main thread, and takes over on the GL thread, where it
     * gets the current surface before its first frame.
     */
    private void switchTo(ArtistId artist) {
        // Because the renderer is built here on the main thread, artist and ArtistRegistry.current
        // change at once, before the swap runs.
        final BaseRenderer next = createRenderer(artist);
        callback.post(new Runnable() {
            @Override
            public void run() {
                BaseRenderer previous = renderer;
                // Back to the render mode every renderer starts with.
                callback.stopContinuousRendering();
                // This runs only when a surface exists. The old renderer tears down its GL state,
                // and the new one sets up its own on the same context before it draws.
                if (gl != null) {
                    previous.onSurfaceDestroyed(surfaceHolder);
                    next.onSurfaceCreated(gl, config);
                }
                // A size is replayed only if one arrived since the surface was created. Otherwise
                // the normal onSurfaceChanged call will reach the new renderer later.
                if (surfaceChanged) {
                    next.onSurfaceChanged(gl, width, height);
                }
                // Assigned only after the new renderer has its surface. onDrawFrame also runs on
                // the GL thread, so it never reaches a renderer that isn't set up.
                renderer = next;
                next.setVisible(visible);
                // Released last, once renderer no longer points at it, so no call from this engine
                // can reach it.
                previous.release();
                // requestRender makes the new renderer draw its first frame even though rendering
                // is now on request only.
                callback.requestRender();
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Saved before forwarding, so a later switchTo can give the same context to the next
        // renderer.
        this.gl = gl;
        this.config = config;
        renderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        surfaceChanged = true;
        renderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderer.onDrawFrame(gl);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return renderer.onDoubleTap(event);
    }

    @Override
    public void onCommand(String action, int x, int y, int z, Bundle extras,
            boolean resultRequested) {
        renderer.onCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
            float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
                yPixelOffset);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            // Becoming visible makes this engine's artist current again, because a preview and the
            // set wallpaper can show different artists.
            ArtistRegistry.current = artist;
        }
        renderer.setVisible(visible);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // A null gl marks that no surface exists, so switchTo skips surface setup until
        // onSurfaceCreated runs again.
        gl = null;
        surfaceChanged = false;
        renderer.onSurfaceDestroyed(holder);
    }

    @Override
    public void release() {
        // Unregistering first means no new broadcast can start a switch once the renderer has been
        // released.
        context.unregisterReceiver(changeReceiver);
        renderer.release();
    }
}
