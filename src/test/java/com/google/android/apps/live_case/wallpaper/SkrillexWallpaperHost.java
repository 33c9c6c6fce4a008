/*
 * Drives the SKRILLEX wallpaper's engine on the JVM the way the phone's wallpaper host does. It
 * binds the service, attaches a wallpaper window through a proxy connection, and hands the
 * renderer its surface. It also controls the inputs that decide day or night: the JVM's default
 * time zone and a simulated location. setLocalHour changes the JVM-wide default zone, so tests
 * must call restoreTimeZone afterwards. Reflection reaches private engine and renderer fields. The
 * drawn frame is read back as the text description Robolectric keeps for a bitmap, which shown and
 * bounds search.
 */
package com.google.android.apps.live_case.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper.SkrillexEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Drives the SKRILLEX wallpaper for its tests the way the phone does: the wallpaper host starts
 * the service's engine, the GL thread hands the renderer its surface, and the phone's clock zone
 * and location decide whether it is day.
 */
public class SkrillexWallpaperHost {

  /**
   * Captured when the class loads, before setLocalHour can change it, so restoreTimeZone can put
   * it back.
   */
  private static final TimeZone PHONE_ZONE = TimeZone.getDefault();

  /** The case confirmed as the app records it: the case's own flag and the gatekeeper's. */
  public static void confirmSkrillexCase(Application app) {
    // Records confirmation in three places: the case confirmation prefs, the
    // pref_nfc_case_confirmed flag, and the preferred artist.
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
    // Works out the offset from UTC that makes the local clock show the given hour. For example,
    // hour 20 at 03 UTC gives (17 % 24 + 24) % 24 = 17, which becomes -7 and zone "GMT-07:00".
    // Hour 2 at 22 UTC gives 4 and zone "GMT+04:00".
    int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
    int offset = ((hour - utcHour) % 24 + 24) % 24;
    // Keeps the offset within -12..+11, so the zone id is one the format below can express.
    if (offset >= 12) {
      offset -= 24;
    }
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(0);
    // 15 degrees of longitude per hour puts the fix in the zone, for example -105 for GMT-07:00.
    // Latitude 0 puts it on the equator.
    fix.setLongitude(15 * offset);
    // Stamped with the current time, so the location counts as a fresh fix.
    fix.setTime(System.currentTimeMillis());
    shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
  }

  public static void restoreTimeZone() {
    TimeZone.setDefault(PHONE_ZONE);
  }

  /**
   * Starts an engine of the wallpaper service as the host does (binds the service and attaches a
   * wallpaper window), then gives its renderer the surface as the GL thread would: GL doesn't run
   * here, its thread stops at EGL. The host's later calls (visibility, taps, offsets) the tests
   * make on the engine itself: the host's setVisibility reports no visibility change here.
   */
  public static SkrillexEngine start(boolean preview) throws Exception {
    // Binding with WallpaperService.SERVICE_INTERFACE gives the IWallpaperService binder that the
    // host would get.
    IBinder binder = Robolectric.buildService(SkrillexWallpaper.class).create().get()
        .onBind(new Intent(WallpaperService.SERVICE_INTERFACE));
    // The proxy answers every connection call with null and keeps only the engine wrapper passed
    // to attachEngine.
    final Object[] attached = new Object[1];
    IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(
        IWallpaperConnection.class.getClassLoader(), new Class<?>[] {IWallpaperConnection.class},
        (proxy, method, args) -> {
          if (method.getName().equals("attachEngine")) {
            attached[0] = args[0];
          }
          return null;
        });
    DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
    // Attaches a system wallpaper window as large as the display on the default display. The
    // preview flag is passed through, so tests can start either a preview or the set wallpaper.
    IWallpaperService.Stub.asInterface(binder).attach(connection, new Binder(),
        WindowManager.LayoutParams.TYPE_WALLPAPER, preview, screen.widthPixels,
        screen.heightPixels, new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM,
        null);
    // The attach is carried out on the main looper, so attached[0] and its engine exist only after
    // idling.
    shadowOf(Looper.getMainLooper()).idle();
    // The SkrillexEngine is read from the wrapper's field named "mEngine".
    SkrillexEngine engine = (SkrillexEngine) get(attached[0], "mEngine");
    GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) get(engine, "renderer");
    renderer.onSurfaceCreated(null, null);
    // Surface created, then changed, with the display size, as the GL thread would call them.
    renderer.onSurfaceChanged(null, screen.widthPixels, screen.heightPixels);
    return engine;
  }

  /** Lets the main thread run for long enough for a whole transition to play. */
  public static void runFrames() {
    // Runs the main-looper tasks due within the next 10 simulated seconds, in time order.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
  }

  /** The frame the scene was last drawn into, which the GL step uploads. */
  public static Bitmap frame(SkrillexEngine engine) throws Exception {
    // Reaches frameBitmap through two fields named "renderer": the engine's GL renderer, then the
    // renderer that it holds.
    return (Bitmap) get(get(get(engine, "renderer"), "renderer"), "frameBitmap");
  }

  /** Fires the pending image-change alarm and plays the transition it starts. */
  public static void fireImageChangeAlarm(Application app) {
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    // Fires only the earliest alarm that is pending.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    runFrames();
  }

  /** What was drawn into that frame, as the host records it: one line per image, with where. */
  public static String drawn(SkrillexEngine engine) throws Exception {
    // The description of the frame's shadow bitmap is the text that shown and bounds search.
    return shadowOf(frame(engine)).getDescription();
  }

  /** The index of the first of the images that was drawn, or -1 when none was. */
  public static int shown(String drawn, String... images) {
    // Takes the first name found as a substring. A name that is contained in a later name must
    // therefore come after it, or it matches first.
    for (int i = 0; i < images.length; i++) {
      if (drawn.contains(images[i])) {
        return i;
      }
    }
    return -1;
  }

  /** Where the image of that name was drawn into the frame, or null when it wasn't. */
  public static Rect bounds(String drawn, String image) {
    // Matches "/name" on a word boundary, then the first " at (x,y) with height=h and width=w"
    // after it. For example, "…/img at (10,-5) with height=40 and width=30" gives Rect(10, -5, 40,
    // 35).
    Matcher m = Pattern.compile("/" + image + "\\b.* at \\((-?\\d+),(-?\\d+)\\) with height=(\\d+)"
        + " and width=(\\d+)").matcher(drawn);
    if (!m.find()) {
      return null;
    }
    int x = Integer.parseInt(m.group(1));
    int y = Integer.parseInt(m.group(2));
    // Group 3 is the height and group 4 the width, so right = x + width and bottom = y + height.
    return new Rect(x, y, x + Integer.parseInt(m.group(4)), y + Integer.parseInt(m.group(3)));
  }

  private static Object get(Object owner, String name) throws Exception {
    return field(owner.getClass(), name).get(owner);
  }

  private static Field field(Class<?> type, String name) throws NoSuchFieldException {
    // Walks up from the runtime class, so fields declared in a superclass are found too.
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    // Reached only when no class in the chain declares the name. The message carries the field
    // name.
    throw new NoSuchFieldException(name);
  }
}
