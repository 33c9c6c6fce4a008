/*
 * Tests the ARTIST3 animation renderer through Artist3WallpaperHost: frame order and the end of a
 * cycle, how images are split into texture tiles, and how packs rotate. Each test onboards the
 * case first, which seeds the local_default pack that the host starts on. The host records texture
 * uploads in Textures.uploads and engine callbacks in calls. The tests compare those lists with
 * exact expected sequences, so a change in tiling, decode order or callback timing shows up as a
 * list mismatch. tearDown restores the time zone after any test that calls setLocalHour.
 */
package com.google.android.apps.live_case.artists.artist3.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.google.android.apps.live_case.artists.artist3.db.Artist3WallpaperTable;
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;
import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost.Textures;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KoonsWallpaperHost.Gl.class, KoonsWallpaperHost.Textures.class})
public class Artist3WallpaperTest {

  @Test
  public void seededDefaultPackPlaysItsFramesInOrderAndEndsItsCycle() {
    Artist3WallpaperHost.onboardArtist3();
    Artist3WallpaperHost host = new Artist3WallpaperHost();
    host.engine.setVisible(true);
    assertEquals("local_default", host.pack().getPackId());
    // The seeded pack's last frame file is numbered 0123, which gives the 123 frames traced below.
    assertTrue(new File(host.pack().getWallpaperForegroundAssetPath(),
        "popcornsodawallpaperalpha0123.webp").isFile());

    // A double tap asks for continuous rendering.
    host.engine.onDoubleTap(null);
    // The start request is posted to the GL queue, so it appears in calls only after the queue
    // runs.
    host.runGlQueue();
    assertEquals(Arrays.asList("startContinuousRendering"), host.calls);

    // The frame decoded after each draw: frame 1 (shown twice, as it is decoded first), then on
    // to the last frame and back to 1.
    List<Integer> decoded = new ArrayList<>();
    // There are 124 draws. Frame 1 is decoded first and then shown once more, so the decoded
    // indices run 1 to 123 and then wrap to 1.
    for (int i = 0; i < 124; i++) {
      host.draw();
      decoded.add(host.animation().frameIndex);
      if (i == 0) {
        // 1080x1920 background and frame, each in four tiles of at most 1024 pixels.
        assertEquals(Arrays.asList("1024x1024", "56x1024", "1024x896", "56x896",
            "1024x1024", "56x1024", "1024x896", "56x896"), Textures.uploads);
      }
    }
    List<Integer> expected = new ArrayList<>();
    for (int i = 1; i <= 123; i++) {
      expected.add(i);
    }
    expected.add(1);
    assertEquals(expected, decoded);
    // After the first draw, each of the other 123 draws uploads one frame as four tiles: 8 + 492 =
    // 500 uploads.
    assertEquals(8 + 123 * 4, Textures.uploads.size());
    // The end of the cycle stops continuous rendering.
    assertEquals(Arrays.asList("startContinuousRendering"), host.calls);
    // The stop at the end of the cycle was posted, not called directly, so only running the queue
    // records it.
    host.runGlQueue();
    assertEquals(Arrays.asList("startContinuousRendering", "stopContinuousRendering"), host.calls);
  }

  @Test
  public void packOfImagesSmallerThanATileIsDrawn() throws IOException {
    Artist3WallpaperHost.onboardArtist3();
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "small");
    dir.mkdirs();
    // Both images are 800x600, under 1024 on both sides, and are named in the pack's pattern:
    // "__bg" for the background and "alpha_" plus a four-digit number for the frame.
    for (String name : new String[] {"small__bg.webp", "small_alpha_0001.webp"}) {
      ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, name));
    }
    Artist3WallpaperAnimationPack pack = new Artist3WallpaperAnimationPack();
    pack.setWallpaperForegroundAssetFilenameFormat("small_alpha_");
    pack.setLocalBackgroundPath(dir.getPath());
    pack.setWallpaperForegroundAssetPath(dir.getPath());
    pack.setFrameCount(1);
    Artist3WallpaperHost host = new Artist3WallpaperHost();
    // Sets the pack directly, without a table row, to exercise the tiling alone.
    host.animation().setAnimationPack(pack, false);
    host.draw();
    // Background, then frame: one tile each.
    assertEquals(Arrays.asList("800x600", "800x600"), Textures.uploads);
  }

  @After
  public void tearDown() {
    // Restores the time zone that setLocalHour changes, so later tests see the default.
    SkrillexWallpaperHost.restoreTimeZone();
  }

  @Test
  public void hiddenItRestartsAndTakesTheNextEnabledPackOnlyAfterTheAlarm() {
    Artist3WallpaperHost.onboardArtist3();
    Application context = RuntimeEnvironment.getApplication();
    // Noon: the next hour is 13:00, midnight is 12 hours away.
    SkrillexWallpaperHost.setLocalHour(context, 12);
    Artist3WallpaperAnimationPack pack =
        Artist3WallpaperTable.queryByImageId(context, "local_default");
    // Reuses the default row as a template; an id of -1 makes insertPack add new rows. "off" is
    // disabled, so rotation goes local_default, second, local_default and skips "off".
    for (String id : new String[] {"off", "second"}) {
      pack.setId(-1);
      pack.setPackId(id);
      pack.setEnabled(id.equals("second"));
      Artist3WallpaperTable.insertPack(context.getContentResolver(), pack);
    }
    Artist3WallpaperHost host = new Artist3WallpaperHost();
    host.engine.setVisible(true);
    host.draw();
    host.draw();
    host.draw();
    // Three draws leave frame 3 as the last one decoded.
    assertEquals(3, host.animation().frameIndex);
    // Too soon for the next frame at 12 a second.
    host.engine.onDrawFrame(null);
    assertEquals(3, host.animation().frameIndex);
    // Hiding resets the animation to frame 1 and calls stopContinuousRendering directly, with no
    // GL queue involved.
    host.engine.setVisible(false);
    assertEquals(1, host.animation().frameIndex);
    assertEquals(Arrays.asList("stopContinuousRendering"), host.calls);
    // Hidden, the next pack is due at the next hour.
    long due = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
        .peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    // At noon the next hour is 13:00, so the alarm must fall after now and at most 3,600,000 ms
    // away.
    assertTrue("due in " + due, due > 0 && due <= 3600_000);

    host.engine.setVisible(true);
    assertEquals("local_default", host.pack().getPackId());
    host.fireAlarmAndShowAgain();
    assertEquals("second", host.pack().getPackId());
    // Hiding and showing without the alarm keeps the current pack; only the alarm moves rotation
    // on.
    host.engine.setVisible(false);
    host.engine.setVisible(true);
    assertEquals("second", host.pack().getPackId());
    host.fireAlarmAndShowAgain();
    assertEquals("local_default", host.pack().getPackId());
  }
}
