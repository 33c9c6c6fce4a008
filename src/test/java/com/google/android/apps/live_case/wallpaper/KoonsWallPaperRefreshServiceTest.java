/*
 * Runs the wallpaper refresh job end to end against a local ContentServer serving stubs/content.
 * The JEFF_KOONS engine, hosted by KoonsWallpaperHost, schedules the job once its stored start
 * time is more than 12 hours old. The job downloads and unzips the frame package into filesDir and
 * records the frame count and file prefix in the default preferences. The engine then plays those
 * frames on a double tap. runJob stands in for the scheduler: it builds JobParameters, calls
 * onStartJob, runs the queued background work and the main looper, and reports whether jobFinished
 * asked for a reschedule.
 */
package com.google.android.apps.live_case.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost.Textures;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KoonsWallpaperHost.LiveEngine.class, KoonsWallpaperHost.Gl.class,
    KoonsWallpaperHost.Textures.class})
public class KoonsWallPaperRefreshServiceTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
  // Where the job unzips frames. Its parent directory holds the downloaded koons_frames.zip.
  private final File frames = new File(context.getFilesDir(), "JEFF_KOONS/wallpaper");
  private ContentServer server;
  private KoonsWallpaperHost host;

  @After
  public void tearDown() {
    // The server holds port 8765 and must be stopped, or the next test cannot start its own.
    if (server != null) {
      server.stop();
    }
  }

  @Test
  public void jobScheduledByTheEngineBringsNewFramesThatTheEngineThenShows() throws Exception {
    KoonsWallpaperHost.setKoonsWallpaper();
    host = new KoonsWallpaperHost();
    // The live engine stored when it first ran; shown again more than 12 hours later, it schedules
    // the refresh.
    String offsetKey = context.getString(R.string.jeff_koons_pref_date_offset_initial_key);
    // Creating the engine in KoonsWallpaperHost stored the start time; the refresh is keyed on it.
    assertTrue(prefs.contains(offsetKey));
    // Moving the start time 13 hours back puts it past the 12-hour limit, so the next visibility
    // change schedules the job.
    prefs.edit().putLong(offsetKey, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13))
        .commit();
    host.setVisible(true);
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    JobInfo job = scheduler.getPendingJob(33333);
    assertNotNull(job);
    // Scheduling clears the stored time, so the engine does not schedule again on every visibility
    // change.
    assertFalse(prefs.contains(offsetKey));

    server = ContentServer.start(8765, new File("stubs/content"));
    // false means the job finished without asking to be rerun. With a host present, runJob runs
    // the download through the host's background queue.
    assertFalse(runJob(job));
    String[] unzipped = frames.list();
    Arrays.sort(unzipped);
    // The zip holds two frames, which matches the count of 2 stored in preferences.
    assertEquals("[koons_frame_1.jpg, koons_frame_2.jpg]", Arrays.toString(unzipped));
    assertEquals(2, prefs.getInt(
        context.getString(R.string.jeff_koons_wallpaper_framecount_prefs_name), 0));
    assertEquals("JEFF_KOONS/wallpaper/koons_frame", prefs.getString(
        context.getString(R.string.jeff_koons_wallpaper_resource_prefs_name), null));

    // The next double tap plays the new frames, 60x100 each, in one tile: both, then it ends.
    host.doubleTap();
    // The first draw after the double tap starts playback and switches the view to continuous
    // rendering. The second draw uploads the last frame and stops it.
    host.draw();
    assertTrue(host.playing());
    host.draw();
    assertEquals(Arrays.asList("60x100", "60x100"), Textures.uploads);
    assertFalse(host.playing());
    // Destroys the engine so it does not stay alive into later tests.
    host.engine.onDestroy();
  }

  @Test
  public void failedFetchAsksToBeRunAgain() throws Exception {
    // A server that has no wallpaper info.
    server = ContentServer.start(8765, context.getCacheDir());
    // The cache directory serves no wallpaper info, so the job asks to be rerun and leaves neither
    // frames nor a resource preference behind.
    assertTrue(runJob(null));
    assertFalse(frames.exists());
    assertFalse(prefs.contains(
        context.getString(R.string.jeff_koons_wallpaper_resource_prefs_name)));
  }

  @Test
  public void packageIsFetchedAgainOnlyWhenTheInfoIsNewerThanIt() throws Exception {
    server = ContentServer.start(8765, new File("stubs/content"));
    // The first run downloads and unzips both frames. Deleting frame 2 afterwards shows whether a
    // later run unzips again.
    assertFalse(runJob(null));
    File frame = new File(frames, "koons_frame_2.jpg");
    assertTrue(frame.delete());
    // Unchanged: the package already here is kept, and not unzipped again.
    assertFalse(runJob(null));
    assertFalse(frame.exists());
    // Older than the info: fetched and unzipped again.
    assertTrue(new File(frames.getParentFile(), "koons_frames.zip").setLastModified(1000));
    // Dating the zip to 1000 ms after the epoch makes it older than the served info, so the job
    // downloads and unzips it again and frame 2 reappears.
    assertFalse(runJob(null));
    assertTrue(frame.exists());
  }

  /** Runs the job as the scheduler would, and returns whether it asked to be run again. */
  private boolean runJob(JobInfo job) throws Exception {
    // Tests without an engine schedule the job here and take the JobInfo from the scheduler, so
    // runJob always gets real extras.
    if (job == null) {
      KoonsWallPaperRefreshService.scheduleRefresh(context);
      job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
          .getPendingJob(33333);
    }
    // Without a host, AsyncTasks run inline on the calling thread. With a host, they stay in its
    // queue until runBackground.
    if (host == null) {
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
    KoonsWallPaperRefreshService service =
        Robolectric.setupService(KoonsWallPaperRefreshService.class);
    // onStartJob must return true: the work carries on after it returns and ends with jobFinished.
    assertTrue(service.onStartJob(params(job)));
    if (host != null) {
      host.runBackground();
    }
    // Idling the main looper delivers what the background work posted back, including the
    // jobFinished call the checks below read.
    shadowOf(Looper.getMainLooper()).idle();
    ShadowJobService shadow = Shadow.extract(service);
    assertTrue(shadow.getIsJobFinished());
    return shadow.getIsRescheduleNeeded();
  }

  /** The JobParameters the scheduler hands the job: its id and extras. */
  private static JobParameters params(JobInfo job) throws Exception {
    // Picks the public JobParameters constructor with the most parameters.
    Constructor<?> constructor = JobParameters.class.getConstructors()[0];
    for (Constructor<?> c : JobParameters.class.getConstructors()) {
      if (c.getParameterCount() > constructor.getParameterCount()) {
        constructor = c;
      }
    }
    Class<?>[] types = constructor.getParameterTypes();
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      // Every int parameter gets the job id, every boolean false, the PersistableBundle the job's
      // extras, and anything else null. The service only needs the id and the extras.
      args[i] = types[i] == int.class ? job.getId() : types[i] == boolean.class ? false
          : types[i] == PersistableBundle.class ? job.getExtras() : null;
    }
    return (JobParameters) constructor.newInstance(args);
  }
}
