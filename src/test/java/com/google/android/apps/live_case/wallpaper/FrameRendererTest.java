/*
 * Checks where FrameRenderer reads a frame from and how it uploads one. A raw resource wins over a
 * file with the same name in app storage. A frame within the GL texture limit is uploaded as one
 * tile, and a frame that cannot be found uploads nothing. GL calls are replaced by the
 * KoonsWallpaperHost shadows, which record each upload as WIDTHxHEIGHT. The renderer callbacks are
 * called directly in their usual order: surface created, surface changed, then draw.
 */
package com.google.android.apps.live_case.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.apps.live_case.utility.ZipUtility;
import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost.Gl;
import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost.Textures;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KoonsWallpaperHost.Gl.class, KoonsWallpaperHost.Textures.class})
public class FrameRendererTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // The upload list is static and shared by every test, so it is emptied before each one.
    Textures.uploads.clear();
    // Frame loads started by a frame are not needed here.
    ShadowPausedAsyncTask.overrideExecutor(task -> { });
  }

  @Test
  public void framesComeFromRawBeforeDownloadedFiles() throws Exception {
    // The 60x100 frames of the sample package, where the refresh job unzips them, and one under
    // the name of a raw frame.
    File dir = new File(context.getFilesDir(), "JEFF_KOONS/wallpaper");
    // Unzips the sample package into filesDir/JEFF_KOONS/wallpaper/, then copies koons_frame_1.jpg
    // into filesDir as ballet_29c_1.jpg, so a downloaded file exists under the name of the raw
    // frame.
    ZipUtility.unzipFile("stubs/content/storage/jeff_koons/koons_frames.zip", dir + File.separator);
    Files.copy(new File(dir, "koons_frame_1.jpg").toPath(),
        new File(context.getFilesDir(), "ballet_29c_1.jpg").toPath());

    // raw/ballet_29c_1 is 90x160.
    assertEquals(90, new FrameRenderer(context, null, null, false, "ballet_29c", 174)
        .loadedImage.getWidth());
    // A prefix with a directory has no raw frame, so this frame comes from the unzipped file and
    // is 60 pixels wide.
    assertEquals(60, new FrameRenderer(context, null, null, false,
        "JEFF_KOONS/wallpaper/koons_frame", 3).loadedImage.getWidth());
  }

  @Test
  public void frameThatFitsOneTileIsUploadedWhole() {
    // A GL that allows 4096-pixel textures: tiles are 512 pixels at most.
    Gl.maxTextureSize = 4096;
    // The 90x160 raw frame is within the 512-pixel tile, so the single upload below is the whole
    // frame.
    FrameRenderer renderer = new FrameRenderer(context, null, null, false, "ballet_29c", 174);
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1080, 1920);
    // Drawing needs the two surface callbacks first. The 1080x1920 surface does not change the
    // tile, which is sized from the frame.
    renderer.onDrawFrame(null);
    assertEquals(Arrays.asList("90x160"), Textures.uploads);
  }

  @Test
  public void missingFirstFrameDrawsNothing() {
    // This test unzips nothing, so koons_frame_1 is missing and the draw must upload no texture.
    FrameRenderer renderer = new FrameRenderer(context, null, null, false,
        "JEFF_KOONS/wallpaper/koons_frame", 3);
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1080, 1920);
    renderer.onDrawFrame(null);
    assertEquals(Arrays.asList(), Textures.uploads);
  }
}
