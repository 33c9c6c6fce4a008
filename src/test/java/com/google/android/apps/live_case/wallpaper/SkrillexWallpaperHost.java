package com.google.android.apps.live_case.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper.SkrillexEngine;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Drives the SKRILLEX wallpaper for its tests the way the phone does: the wallpaper host starts
 * the service's engine, the GL thread hands the renderer its surface, and the phone's clock zone
 * and location decide whether it is day.
 */
public class SkrillexWallpaperHost {

  private static final TimeZone PHONE_ZONE = TimeZone.getDefault();

  /** The case confirmed as the app records it: the case's own flag and the gatekeeper's. */
  public static void confirmSkrillexCase(Application app) {
    CaseConfirmationPrefs.markConfirmed(app, ArtistId.SKRILLEX);
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(app.getString(R.string.pref_nfc_case_confirmed), true).commit();
    WallpaperUtils.setPreferredArtist(app, ArtistId.SKRILLEX);
  }

  /**
   * Moves the phone to the equator, into the hour-wide time zone whose clock now shows the given
   * hour, and has the host's location manager report that place.
   */
  public static void setLocalHour(Application app, int hour) {
    int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
    int offset = ((hour - utcHour) % 24 + 24) % 24;
    if (offset >= 12) {
      offset -= 24;
    }
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(0);
    fix.setLongitude(15 * offset);
    fix.setTime(System.currentTimeMillis());
    shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
  }

  public static void restoreTimeZone() {
    TimeZone.setDefault(PHONE_ZONE);
  }

  /**
   * Starts an engine of the wallpaper service as the host does, then gives its renderer the
   * surface as the GL thread does (GL itself doesn't run here). The host's attach can't run on
   * this Robolectric SDK (it needs WallpaperManager, whose class doesn't load), so the engine gets
   * its host connection with only the preview flag set, then onCreate as from attach.
   */
  public static SkrillexEngine start(boolean preview) throws Exception {
    SkrillexWallpaper service = Robolectric.buildService(SkrillexWallpaper.class).create().get();
    SkrillexEngine engine = (SkrillexEngine) service.onCreateEngine();
    Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
    unsafeField.setAccessible(true);
    Class<?> connection =
        Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
    Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(connection);
    set(wrapper, "mIsPreview", preview);
    set(engine, "mIWallpaperEngine", wrapper);
    engine.onCreate(engine.getSurfaceHolder());
    DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
    engine.onSurfaceCreated(engine.getSurfaceHolder());
    engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, screen.widthPixels,
        screen.heightPixels);
    GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) get(engine, "renderer");
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, screen.widthPixels, screen.heightPixels);
    return engine;
  }

  /** Lets the main thread run for long enough for a whole transition to play. */
  public static void runFrames() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
  }

  /** The frame the scene was last drawn into, which the GL step uploads. */
  public static Bitmap frame(SkrillexEngine engine) throws Exception {
    return (Bitmap) get(get(get(engine, "renderer"), "renderer"), "frameBitmap");
  }

  /** Fires the pending image-change alarm and plays the transition it starts. */
  public static void fireImageChangeAlarm(Application app) {
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    runFrames();
  }

  public static int count(Bitmap frame, int color) {
    int[] pixels = new int[frame.getWidth() * frame.getHeight()];
    frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
    int n = 0;
    for (int pixel : pixels) {
      if (pixel == color) {
        n++;
      }
    }
    return n;
  }

  /** The index of the colour that fills most of the frame, or -1 when none does. */
  public static int background(Bitmap frame, int... colors) {
    for (int i = 0; i < colors.length; i++) {
      if (count(frame, colors[i]) > frame.getWidth() * frame.getHeight() / 2) {
        return i;
      }
    }
    return -1;
  }

  /** Where the topmost image of the colour (the logo, 64 pixels high) is drawn. */
  public static Rect bounds(Bitmap frame, int color) {
    Rect found = null;
    for (int y = 0; y < frame.getHeight() && (found == null || y < found.top + 64); y++) {
      for (int x = 0; x < frame.getWidth(); x++) {
        if (frame.getPixel(x, y) == color) {
          if (found == null) {
            found = new Rect(x, y, x + 1, y + 1);
          }
          found.union(x, y);
        }
      }
    }
    return found;
  }

  private static Object get(Object owner, String name) throws Exception {
    return field(owner.getClass(), name).get(owner);
  }

  private static void set(Object owner, String name, Object value) throws Exception {
    field(owner.getClass(), name).set(owner, value);
  }

  private static Field field(Class<?> type, String name) throws NoSuchFieldException {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }
}
