package com.google.android.apps.live_case.wallpaper;

import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.background;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.count;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.frame;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.CurrentArtistHolder;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper.SkrillexEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkrillexWallpaperTest {

  // The placeholder art: the bundled earth and space images, the logos and the default image.
  private static final int[] EARTH = {0xFF2E6DB4, 0xFF3A7FC2, 0xFF24598F};
  private static final int[] SPACE = {0xFF0B1030, 0xFF140A2E, 0xFF081A26};
  private static final int DAY_LOGO = 0xFFFFFFFF;
  private static final int NIGHT_LOGO = 0xFFFF4081;
  private static final int DEFAULT_IMAGE = 0xFF4A4A4A;

  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    SkrillexWallpaperHost.restoreTimeZone();
    CurrentArtistHolder.setCurrentArtist(ArtistId.NONE);
  }

  @Test
  public void drawsTheDaySceneByDayAndTheNightSceneByNight() throws Exception {
    SkrillexWallpaperHost.confirmSkrillexCase(app);
    SkrillexWallpaperHost.setLocalHour(app, 12);
    SkrillexEngine engine = SkrillexWallpaperHost.start(false);
    engine.onVisibilityChanged(true);
    runFrames();

    Bitmap day = frame(engine);
    int earth = background(day, EARTH);
    assertTrue(earth >= 0);
    assertTrue(count(day, DAY_LOGO) > 0);

    // The image-change alarm is due within the day and moves on to the next earth image.
    long due = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm()
        .triggerAtTime;
    assertTrue(due > System.currentTimeMillis());
    assertTrue(due < System.currentTimeMillis() + 7 * 3600 * 1000L);
    SkrillexWallpaperHost.fireImageChangeAlarm(app);
    assertEquals((earth + 1) % EARTH.length, background(frame(engine), EARTH));

    // The phone is taken to where it is 2 am: the next fix brings on the night sky.
    SkrillexWallpaperHost.setLocalHour(app, 2);
    runFrames();
    Bitmap night = frame(engine);
    assertTrue(background(night, SPACE) >= 0);
    assertTrue(count(night, NIGHT_LOGO) > 0);
  }

  @Test
  public void showsTheDimmedDefaultImageUntilTheCaseIsConfirmed() throws Exception {
    SkrillexWallpaperHost.setLocalHour(app, 12);
    SkrillexEngine engine = SkrillexWallpaperHost.start(false);
    engine.onVisibilityChanged(true);
    runFrames();
    Bitmap frame = frame(engine);
    assertEquals(frame.getWidth() * frame.getHeight(), count(frame, DEFAULT_IMAGE));
    assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

    CaseConfirmationPrefs.markConfirmed(app, ArtistId.SKRILLEX);
    app.sendBroadcast(new Intent(ArtistRegistry.artists.get(ArtistId.SKRILLEX.ordinal())
        .getActionPrefix() + " " + R.string.nfc_case_confirmed));
    runFrames();
    assertEquals(0, background(frame(engine), EARTH));
    assertTrue(count(frame(engine), DAY_LOGO) > 0);
  }

  @Test
  public void thePreviewDrawsTheSceneButSetsNoAlarmAndFetchesNothing() throws Exception {
    PausedExecutorService tasks = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(tasks);
    SkrillexWallpaperHost.confirmSkrillexCase(app);
    SkrillexWallpaperHost.setLocalHour(app, 12);
    WallpaperUtils.buildChangeWallpaperIntent(app, ArtistId.SKRILLEX);
    SkrillexEngine engine = SkrillexWallpaperHost.start(true);
    engine.onVisibilityChanged(true);
    runFrames();
    assertTrue(background(frame(engine), EARTH) >= 0);
    assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    assertFalse(tasks.hasQueuedTasks());
  }

  @Test
  public void aTapNearTheLogoReplaysTheTransition() throws Exception {
    SkrillexWallpaperHost.confirmSkrillexCase(app);
    SkrillexWallpaperHost.setLocalHour(app, 12);
    SkrillexEngine engine = SkrillexWallpaperHost.start(false);
    engine.onVisibilityChanged(true);
    runFrames();
    Bitmap settled = frame(engine);
    Rect logo = SkrillexWallpaperHost.bounds(settled, DAY_LOGO);

    // (Its left edge: some widget sets push the logo past the right edge of the screen.)
    tap(engine, logo.left - 30, logo.centerY());
    assertSame(settled, frame(engine));
    tap(engine, logo.left - 20, logo.centerY());
    assertNotSame(settled, frame(engine));

    // Swiping across the home screens moves the logo; taps follow it where it is drawn.
    engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -200, 0);
    runFrames();
    Bitmap scrolled = frame(engine);
    Rect moved = SkrillexWallpaperHost.bounds(scrolled, DAY_LOGO);
    assertNotEquals(logo.left, moved.left);
    tap(engine, moved.left - 20, moved.centerY());
    assertNotSame(scrolled, frame(engine));
  }

  private static void tap(SkrillexEngine engine, int x, int y) {
    engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
    runFrames();
  }
}
