package com.google.android.apps.live_case.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper.SkrillexEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H16bDumpTest {
  @Test
  public void dump() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SkrillexWallpaperHost.setLocalHour(app, 12);
    SkrillexEngine engine = SkrillexWallpaperHost.start(false);
    engine.onVisibilityChanged(true);
    SkrillexWallpaperHost.runFrames();
    Bitmap f = SkrillexWallpaperHost.frame(engine);
    System.out.println("DEFAULT>>" + shadowOf(f).getDescription() + "<<");
    SkrillexWallpaperHost.confirmSkrillexCase(app);
    engine = SkrillexWallpaperHost.start(false);
    engine.onVisibilityChanged(true);
    SkrillexWallpaperHost.runFrames();
    f = SkrillexWallpaperHost.frame(engine);
    System.out.println("DAY>>" + shadowOf(f).getDescription() + "<<");
    SkrillexWallpaperHost.fireImageChangeAlarm(app);
    f = SkrillexWallpaperHost.frame(engine);
    System.out.println("DAY2>>" + shadowOf(f).getDescription() + "<<");
    SkrillexWallpaperHost.setLocalHour(app, 2);
    SkrillexWallpaperHost.runFrames();
    f = SkrillexWallpaperHost.frame(engine);
    System.out.println("NIGHT>>" + shadowOf(f).getDescription() + "<<");
    SkrillexWallpaperHost.restoreTimeZone();
  }
}
