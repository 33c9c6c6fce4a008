package com.google.android.apps.live_case.wallpaper;

import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.bounds;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.drawn;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.frame;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.runFrames;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.shown;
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
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;

import com.google.android.apps.live_case.activity.HomeActivity;
import com.google.android.apps.live_case.activity.NfcShortcutJobTest;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.CurrentArtistHolder;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper.SkrillexEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SkrillexWallpaperTest {

  // The bundled art the scenes draw: earth images by day, space by night, a logo for each.
  private static final String[] EARTH = {"glitch_earth_4 ", "glitch_earth_5 ", "glitch_earth_7 "};
  private static final String DAY_LOGO = "widget_skrillex_logo_day";
  private static final String NIGHT_LOGO = "widget_skrillex_logo_night";
  private static final String DEFAULT_IMAGE = "drawable/default_wallpaper_skrillex";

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

    int earth = shown(drawn(engine), EARTH);
    assertTrue(earth >= 0);
    assertTrue(drawn(engine).contains(DAY_LOGO));

    // The image-change alarm is due within the day and moves on to the next earth image.
    long due = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm()
        .triggerAtTime;
    assertTrue(due > System.currentTimeMillis());
    assertTrue(due < System.currentTimeMillis() + 7 * 3600 * 1000L);
    SkrillexWallpaperHost.fireImageChangeAlarm(app);
    assertEquals((earth + 1) % EARTH.length, shown(drawn(engine), EARTH));

    // The phone is taken to where it is 2 am: the next fix brings on the night sky.
    SkrillexWallpaperHost.setLocalHour(app, 2);
    runFrames();
    assertTrue(drawn(engine).contains("drawable/wallpaper_glitch_space_"));
    assertTrue(drawn(engine).contains(NIGHT_LOGO));
    assertEquals(-1, shown(drawn(engine), EARTH));
  }

  @Test
  public void showsTheDimmedDefaultImageUntilTheCaseIsConfirmed() throws Exception {
    SkrillexWallpaperHost.setLocalHour(app, 12);
    SkrillexEngine engine = SkrillexWallpaperHost.start(false);
    engine.onVisibilityChanged(true);
    runFrames();
    assertTrue(drawn(engine).contains(DEFAULT_IMAGE));
    assertFalse(drawn(engine).contains("logo"));
    assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

    // The case is held to the phone while the wallpaper runs.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    Robolectric.buildActivity(HomeActivity.class, NfcShortcutJobTest.heldCase(app, "1")).setup();
    runFrames();
    assertTrue(CaseConfirmationPrefs.isConfirmed(app, ArtistId.SKRILLEX));
    assertEquals(0, shown(drawn(engine), EARTH));
    assertTrue(drawn(engine).contains(DAY_LOGO));
    assertFalse(drawn(engine).contains(DEFAULT_IMAGE));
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
    assertTrue(shown(drawn(engine), EARTH) >= 0);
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
    Object settled = frame(engine);
    Rect logo = bounds(drawn(engine), DAY_LOGO);

    // (Its left edge: some widget sets push the logo past the right edge of the screen.)
    tap(engine, logo.left - 30, logo.centerY());
    assertSame(settled, frame(engine));
    tap(engine, logo.left - 20, logo.centerY());
    assertNotSame(settled, frame(engine));

    // Swiping across the home screens moves the logo; taps follow it where it is drawn.
    engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -200, 0);
    runFrames();
    Object scrolled = frame(engine);
    Rect moved = bounds(drawn(engine), DAY_LOGO);
    assertNotEquals(logo.left, moved.left);
    tap(engine, moved.left - 20, moved.centerY());
    assertNotSame(scrolled, frame(engine));
  }

  @Test
  public void aWallpaperRemovedAtOnceTakesNoLocationFixes() throws Exception {
    SkrillexWallpaperHost.setLocalHour(app, 12);
    SkrillexEngine engine = SkrillexWallpaperHost.start(false);
    engine.onDestroy();
    runFrames();
    assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners()
        .isEmpty());
  }

  private static void tap(SkrillexEngine engine, int x, int y) {
    engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
    runFrames();
  }
}
