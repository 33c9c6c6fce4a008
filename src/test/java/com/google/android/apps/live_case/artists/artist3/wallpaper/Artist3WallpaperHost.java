/*
 * Drives the ARTIST3 wallpaper for the tests. onboardArtist3 sets up the app state and opens
 * onboarding. The constructor builds a WallpaperEngine over SkrillexWallpaper with this object as
 * its EngineCallback. draw, runGlQueue and fireAlarmAndShowAgain then step that engine by hand.
 * The engine's work lands in three lists: calls records the callbacks, glQueue holds runnables
 * posted to the GL thread, and decodes holds AsyncTask work. Nothing in the two queues runs until
 * draw or runGlQueue drains it. animation and pack read private fields by reflection, following
 * engine.renderer to renderer to animationPack.
 */
package com.google.android.apps.live_case.artists.artist3.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.activity.OnboardingActivity;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost.Gl;
import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost.Textures;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;
import com.google.android.apps.live_case.wallpaper.engine.WallpaperEngine;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ARTIST3 wallpaper as SkrillexWallpaper hosts it, with the test as its GL thread: GL itself
 * does not run here, so the renderer callbacks are driven directly, runnables posted to the GL
 * thread run before the next frame, and a frame decode started in one frame has finished by the
 * next (as it has at 12 frames a second).
 */
public class Artist3WallpaperHost implements EngineCallback {

  /**
   * The EngineCallback calls, in order: stopContinuousRendering, startContinuousRendering,
   * requestRender.
   */
  public final List<String> calls = new ArrayList<>();
  /**
   * Filled by post and drained first in, first out, by runGlQueue and at the start of each draw.
   */
  private final List<Runnable> glQueue = new ArrayList<>();
  /**
   * Receives every AsyncTask submitted after construction, through the executor override.
   */
  private final List<Runnable> decodes = new ArrayList<>();
  public final WallpaperEngine engine;

  /**
   * Clears the shared upload log so that each test's counts start from zero. The override is set
   * before the engine exists, so the engine's first decode is already captured. The override is
   * static, so it replaces any earlier one, such as the inline executor from runPendingJob. The
   * surface is 1080x1920, and the tile sizes Artist3WallpaperTest expects follow from that size.
   */
  public Artist3WallpaperHost() {
    Textures.uploads.clear();
    Gl.maxTextureSize = 4096;
    ShadowPausedAsyncTask.overrideExecutor(decodes::add);
    engine = new WallpaperEngine(Robolectric.setupService(SkrillexWallpaper.class), this, null,
        false);
    engine.onSurfaceCreated(null, null);
    engine.onSurfaceChanged(null, 1080, 1920);
  }

  /** A confirmed ARTIST3 case whose onboarding is shown, and its wallpaper set. */
  public static ActivityController<OnboardingActivity> onboardArtist3() {
    Context context = RuntimeEnvironment.getApplication();
    // Turns on NFC, marks the ARTIST3 case confirmed and makes it the preferred artist, so
    // onboarding opens for that case.
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.ARTIST3);
    WallpaperUtils.setPreferredArtist(context, ArtistId.ARTIST3);
    // Terms, get started and notifications done: onboarding shows its wallpaper step.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(context.getString(R.string.pref_onboarding_tos_complete), true).commit();
    // These two steps are per-artist flags, while terms completion above is a global preference.
    for (int step : new int[] {R.string.pref_onboarding_getstarted_complete,
        R.string.pref_onboarding_notifications_complete}) {
      ArtistPreferences.setPrefFlag(context, ArtistId.ARTIST3, context.getString(step), true);
    }
    Intent intent = new Intent(context, OnboardingActivity.class)
        .putExtra(context.getString(R.string.nfc_case_style), ArtistId.ARTIST3.name());
    ActivityController<OnboardingActivity> onboarding =
        Robolectric.buildActivity(OnboardingActivity.class, intent).setup();
    // Runs the work onboarding posts as it opens; the retrieval tests rely on this to find the
    // list job already pending.
    shadowOf(Looper.getMainLooper()).idle();
    return onboarding;
  }

  /**
   * One frame, 100 ms after the last one (the renderer times frames by the wall clock, which the
   * test can't move: the time of the last frame is moved back instead).
   */
  public void draw() {
    // At 12 frames a second a frame lasts about 83 ms, so moving the last frame time back 100 ms
    // always lets exactly one frame advance. The GL queue runs before the frame and decodes run
    // after it, so a decode started in this frame has finished by the next one.
    animation().lastFrameTime -= 100;
    runGlQueue();
    engine.onDrawFrame(null);
    while (!decodes.isEmpty()) {
      // Takes from the head each time, so a decode queued by another decode also runs in this
      // loop.
      decodes.remove(0).run();
    }
  }

  /** The image-change alarm goes off; the wallpaper is then hidden and shown again. */
  public void fireAlarmAndShowAgain() {
    Context context = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms =
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    // Requires a scheduled alarm; the idle delivers the alarm's work. The pack is chosen when the
    // wallpaper is shown, so the hide and show that follow let the choice take effect.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();
    engine.setVisible(false);
    engine.setVisible(true);
  }

  public void runGlQueue() {
    while (!glQueue.isEmpty()) {
      glQueue.remove(0).run();
    }
  }

  /**
   * Both field names must match the engine's and the wallpaper's private fields, or the lookup
   * fails at run time.
   */
  public AnimationRenderer animation() {
    Artist3Wallpaper wallpaper = ReflectionHelpers.getField(engine, "renderer");
    return ReflectionHelpers.getField(wallpaper, "renderer");
  }

  public Artist3WallpaperAnimationPack pack() {
    return ReflectionHelpers.getField(animation(), "animationPack");
  }

  @Override
  public void stopContinuousRendering() {
    calls.add("stopContinuousRendering");
  }

  @Override
  public void startContinuousRendering() {
    calls.add("startContinuousRendering");
  }

  @Override
  public void requestRender() {
    calls.add("requestRender");
  }

  @Override
  public void post(Runnable runnable) {
    glQueue.add(runnable);
  }
}
