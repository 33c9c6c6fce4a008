/*
 * Hosts the wallpaper service's engine on the JVM for the JEFF_KOONS tests, standing in for the
 * phone's wallpaper host and GL thread. The nested shadows make the engine a set wallpaper, report
 * a 4096-pixel texture limit from GLES20, and record every bitmap uploaded through GLUtils. The
 * constructor creates the engine and hands its renderer a 90x160 surface. After that, the tests
 * drive it with visibility changes, taps and draws. AsyncTask bodies are queued, not run, and
 * runBackground runs them after each draw, so frame loads follow the frame that started them.
 */
package com.google.android.apps.live_case.wallpaper;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.artists.jeffkoons.wallpaper.JeffKoonsWallpaperEngine;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.WallpaperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The JEFF_KOONS wallpaper as the phone hosts it: SkrillexWallpaper's engine, with its
 * GLSurfaceView and GL thread. GL itself does not run here, so the test draws in place of the GL
 * thread (the renderer callbacks, one 24 fps frame period apart), the host's GL reports a phone's
 * 4096-pixel textures, each tile uploaded is recorded, and the frame loads started by a frame run
 * after it.
 */
public class KoonsWallpaperHost {

  /** The set wallpaper, not a preview (the wallpaper framework tells the engine which). */
  @Implements(WallpaperService.Engine.class)
  public static class LiveEngine {
    @Implementation
    public boolean isPreview() {
      // Returns false for every engine in a test that installs this shadow, so code that behaves
      // differently in preview mode takes its non-preview path.
      return false;
    }
  }

  /** The GL limit the renderer reads. */
  @Implements(GLES20.class)
  public static class Gl {
    /**
     * Static and shared across tests. The host constructor sets 4096; FrameRendererTest sets it
     * itself.
     */
    public static int maxTextureSize;

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
      // Writes the limit for any pname into params[offset], so every integer GL query the renderer
      // makes reads back this value.
      params[offset] = maxTextureSize;
    }
  }

  /** The tiles uploaded as textures, each as WIDTHxHEIGHT. */
  @Implements(GLUtils.class)
  public static class Textures {
    /**
     * Static, so it collects uploads from every renderer in a test. It is cleared by the host
     * constructor and by FrameRendererTest.setUp.
     */
    public static final List<String> uploads = new ArrayList<>();

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
      uploads.add(bitmap.getWidth() + "x" + bitmap.getHeight());
    }
  }

  public final SkrillexWallpaper.SkrillexEngine engine;
  public final GLSurfaceView view;
  private final GLSurfaceView.Renderer renderer;
  /**
   * AsyncTask bodies queued by the executor override, run in order by runBackground.
   */
  private final List<Runnable> background = new ArrayList<>();

  public KoonsWallpaperHost() {
    Textures.uploads.clear();
    Gl.maxTextureSize = 4096;
    // Queue instead of running, so no frame load starts until the test calls draw or
    // runBackground.
    ShadowPausedAsyncTask.overrideExecutor(background::add);
    engine = (SkrillexWallpaper.SkrillexEngine) Robolectric.setupService(SkrillexWallpaper.class)
        .onCreateEngine();
    // onCreate is what builds glView and renderer; the two reflective reads below depend on it
    // running first.
    engine.onCreate(engine.getSurfaceHolder());
    view = ReflectionHelpers.getField(engine, "glView");
    renderer = ReflectionHelpers.getField(engine, "renderer");
    renderer.onSurfaceCreated(null, null);
    // The 90x160 surface is called in the order a GL thread would use: created, then changed.
    renderer.onSurfaceChanged(null, 90, 160);
  }

  /** A confirmed JEFF_KOONS case, whose wallpaper is the one set. */
  public static void setKoonsWallpaper() {
    Context context = RuntimeEnvironment.getApplication();
    // Marks the JEFF_KOONS case as confirmed and makes it the preferred artist, so an engine
    // created afterwards runs the JEFF_KOONS wallpaper.
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.JEFF_KOONS);
    WallpaperUtils.setPreferredArtist(context, ArtistId.JEFF_KOONS);
  }

  public JeffKoonsWallpaperEngine koons() {
    // The JeffKoonsWallpaperEngine held by the renderer's field named "renderer".
    return ReflectionHelpers.getField(renderer, "renderer");
  }

  public boolean playing() {
    // Continuous rendering means an animation is playing; when playback ends, the mode changes and
    // this turns false.
    return view.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
  }

  public void setVisible(boolean visible) throws InterruptedException {
    // The engine reacts on its own thread, so glSync waits for that work before the test checks
    // anything.
    engine.onVisibilityChanged(visible);
    glSync();
  }

  public void doubleTap() throws InterruptedException {
    // Two taps at (40, 80) inside the 90x160 surface. Each is down, then up 50 ms later, and the
    // second tap starts 150 ms after the first.
    long t = SystemClock.uptimeMillis();
    engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 80, 0));
    engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 80, 0));
    engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 40, 80, 0));
    engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 40, 80, 0));
    glSync();
  }

  public void draw() throws InterruptedException {
    // 42 ms is about one frame at 24 fps (1000 / 24 ≈ 41.7), so each draw is at least one frame
    // period after the last.
    Thread.sleep(42);
    renderer.onDrawFrame(null);
    runBackground();
  }

  public void runBackground() {
    // Takes from the front until the queue is empty, so tasks queued by a task that is running are
    // also run, in order.
    while (!background.isEmpty()) {
      background.remove(0).run();
    }
  }

  /** Waits until the GL thread has run what was posted to it. */
  private void glSync() throws InterruptedException {
    // The latch counts down only when the runnable posted through the engine runs. If that does
    // not happen within 5 seconds, the assertion fails and the test does not hang.
    CountDownLatch done = new CountDownLatch(1);
    engine.post(done::countDown);
    assertTrue(done.await(5, TimeUnit.SECONDS));
  }
}
