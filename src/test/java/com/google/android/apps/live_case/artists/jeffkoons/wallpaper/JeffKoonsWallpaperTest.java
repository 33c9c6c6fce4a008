/*
 * Plays the Koons show through KoonsWallpaperHost. Showing the wallpaper draws frame 1 once and
 * stays still. A double tap plays every raw frame once and then stops at frame 1. Each frame is
 * one texture upload, so the upload count checks that every frame was decoded exactly once.
 */
package com.google.android.apps.live_case.artists.jeffkoons.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost;
import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost.Textures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KoonsWallpaperHost.LiveEngine.class, KoonsWallpaperHost.Gl.class,
    KoonsWallpaperHost.Textures.class})
public class JeffKoonsWallpaperTest {

  @Test
  public void doubleTapPlaysTheShowOnceAndShowingItAgainStartsFromFrameOne() throws Exception {
    KoonsWallpaperHost.setKoonsWallpaper();
    KoonsWallpaperHost host = new KoonsWallpaperHost();
    JeffKoonsWallpaperEngine koons = host.koons();

    // Shown, it draws frame 1 once: raw/ballet_29c_1, 90x160, in one tile.
    host.setVisible(true);
    assertFalse(host.playing());
    host.draw();
    assertEquals(Arrays.asList("90x160"), Textures.uploads);

    // A double tap plays the show from frame 1, frame by frame, once: every one of the 174 raw
    // frames, then it stops, back at frame 1.
    host.doubleTap();
    assertTrue(host.playing());
    List<Integer> played = new ArrayList<>();
    // The cap of 200 makes a show that never stops end the loop and fail the comparison, so the
    // test can't hang.
    while (host.playing() && played.size() < 200) {
      played.add(koons.getCurrentFrame());
      host.draw();
    }
    List<Integer> expected = new ArrayList<>();
    for (int frame = 1; frame <= 174; frame++) {
      expected.add(frame);
    }
    assertEquals(expected, played);
    assertEquals(1, koons.getCurrentFrame());
    // One upload for the still frame 1 plus one for each of the 174 played frames: 175.
    assertEquals(1 + 174, Textures.uploads.size());

    // Hidden and shown again, it is back at frame 1 and still.
    host.setVisible(false);
    host.setVisible(true);
    assertEquals(1, koons.getCurrentFrame());
    assertFalse(host.playing());
    // Destroying the engine at the end releases what it set up.
    host.engine.onDestroy();
  }
}
