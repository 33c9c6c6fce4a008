/*
 * Tests the job that reads the ARTIST3 wallpaper list from a local content server, downloads each
 * listed pack archive and records the pack in Artist3WallpaperTable. Every test first calls
 * Artist3WallpaperHost.onboardArtist3, which must leave a job pending under
 * Artist3WallpaperListRetrieval.jobId. runPendingJob then starts that job so that its background
 * work runs inline, and it drains the main looper, so checks made after it see the finished
 * result. The server always binds port 8765, the port the hand-written lists put in their URLs.
 * stopServer releases the port after each test so the next test can bind it again.
 */
package com.google.android.apps.live_case.artists.artist3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.apps.live_case.activity.OnboardingActivity;
import com.google.android.apps.live_case.artists.artist3.db.Artist3WallpaperTable;
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;
import com.google.android.apps.live_case.artists.artist3.wallpaper.Artist3WallpaperHost;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.google.android.apps.live_case.wallpaper.KoonsWallpaperHost;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KoonsWallpaperHost.Gl.class, KoonsWallpaperHost.Textures.class})
public class Artist3WallpaperListRetrievalTest {
  // Holds the content trees that tests write by hand; JUnit deletes it after each test.
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private final JobScheduler scheduler =
      (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
  // Stays null in tests that start no server, which is why stopServer checks for null.
  private ContentServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  /** Runs the pending job as the scheduler does; its work is done when this returns. */
  private Artist3WallpaperListRetrieval runPendingJob() {
    // The result is null if onboarding scheduled nothing, and the next line then throws, so
    // onboarding must come first.
    JobInfo job = scheduler.getPendingJob(Artist3WallpaperListRetrieval.jobId);
    // A one-off job is dropped as it starts, as the real scheduler does; a periodic job stays
    // pending.
    if (!job.isPeriodic()) {
      scheduler.cancel(job.getId());
    }
    // Runs AsyncTask background work on the calling thread, so the job's task has run by the time
    // onStartJob returns; its posted results wait for the looper idle below.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Artist3WallpaperListRetrieval service =
        Robolectric.setupService(Artist3WallpaperListRetrieval.class);
    // Built with the pending job's id and extras so the service sees what was scheduled, such as
    // an asset id under assetKey; the other arguments are empty.
    service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
        false, false, false, null, null, null));
    // Delivers the callbacks posted to the main thread, such as the task's result and the
    // job-finished report.
    shadowOf(Looper.getMainLooper()).idle();
    return service;
  }

  @Test
  public void newPackIsDownloadedStoredAndShownAfterTheAlarm() throws IOException {
    // The stub tree's list names pack a3_pack1, served from the same tree.
    server = ContentServer.start(8765, new File("stubs/content"));
    Artist3WallpaperHost.onboardArtist3();
    Artist3WallpaperListRetrieval job = runPendingJob();
    // Finished with no reschedule request means the list was read and the archive downloaded.
    assertTrue(shadowOf(job).getIsJobFinished());
    assertFalse(shadowOf(job).getIsRescheduleNeeded());

    Artist3WallpaperAnimationPack pack = Artist3WallpaperTable.queryByImageId(context, "a3_pack1");
    assertTrue(pack.isInLocalStorage());
    assertFalse(pack.isDownloadingToLocalStorage());
    // Both the foreground and the background path point at one folder unpacked from the archive,
    // which holds the frames and the background image.
    File frames = new File(context.getFilesDir(), "Artist3_Wallpapers/wallpaper/pack1_alpha_");
    assertEquals(frames.getAbsolutePath(), pack.getWallpaperForegroundAssetPath());
    assertEquals(frames.getAbsolutePath(), pack.getLocalBackgroundPath());
    assertTrue(new File(frames, "pack1_alpha_0002.webp").isFile());
    assertTrue(new File(frames, "pack1__bg.webp").isFile());

    // The host is built after the download, yet it first shows the seeded local_default pack; the
    // new pack takes over only when the image-change alarm fires and the wallpaper is shown again.
    Artist3WallpaperHost host = new Artist3WallpaperHost();
    host.engine.setVisible(true);
    assertEquals("local_default", host.pack().getPackId());
    host.fireAlarmAndShowAgain();
    assertEquals("a3_pack1", host.pack().getPackId());
    // Its two frames, then the cycle ends.
    host.draw();
    // The first stop comes from hiding the wallpaper inside fireAlarmAndShowAgain. The
    // end-of-cycle stop is posted to the GL queue, so it is recorded only after runGlQueue.
    host.draw();
    host.draw();
    host.runGlQueue();
    assertEquals(Arrays.asList("stopContinuousRendering", "stopContinuousRendering"), host.calls);
  }

  @Test
  public void failedDownloadIsRetriedByTheNextRun() throws IOException {
    File content = folder.newFolder("content");
    File list = new File(content, "api/artist3/wallpapers/artist3.json");
    list.getParentFile().mkdirs();
    // The archive URL points at a file the folder doesn't have yet; the frame count is given as a
    // string.
    Files.write(list.toPath(), ("{\"wallpapers\": [{\"id\": \"a3_late\", \"framename\":"
        + " \"pack1_alpha_\", \"framecount\": \"2\", \"url\":"
        + " \"http://127.0.0.1:8765/storage/artist3/late.zip\"}]}")
        .getBytes(StandardCharsets.UTF_8));
    server = ContentServer.start(8765, content);
    Artist3WallpaperHost.onboardArtist3();

    // The package is not there yet: the run fails and asks to be run again.
    Artist3WallpaperListRetrieval job = runPendingJob();
    // A row for the pack exists but it isn't local, and nextPack still returns the default, so a
    // pack that hasn't been downloaded is never chosen.
    assertTrue(shadowOf(job).getIsRescheduleNeeded());
    Artist3WallpaperAnimationPack pack = Artist3WallpaperTable.queryByImageId(context, "a3_late");
    assertFalse(pack.isInLocalStorage());
    assertEquals("local_default",
        Artist3WallpaperTable.nextPack(context, context.getContentResolver()).getPackId());

    File zip = new File(content, "storage/artist3/late.zip");
    zip.getParentFile().mkdirs();
    // Copies the real pack1 archive into the folder the server already serves, so the second run's
    // download succeeds.
    Files.copy(new File("stubs/content/storage/artist3/pack1.zip").toPath(), zip.toPath());
    job = runPendingJob();
    assertFalse(shadowOf(job).getIsRescheduleNeeded());
    assertTrue(Artist3WallpaperTable.queryByImageId(context, "a3_late").isInLocalStorage());
  }

  @Test
  public void startedJobRunsOnUntilItsTaskFinishes() {
    Artist3WallpaperHost.onboardArtist3();
    JobInfo job = scheduler.getPendingJob(Artist3WallpaperListRetrieval.jobId);
    // The tasks are dropped and never run, so onStartJob must report true: the work is still in
    // progress and the job must not be treated as done.
    ShadowPausedAsyncTask.overrideExecutor(task -> { });
    assertTrue(Robolectric.setupService(Artist3WallpaperListRetrieval.class).onStartJob(
        new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false,
            false, null, null, null)));
  }

  @Test
  public void packWithoutAFrameCountIsLeftOut() throws IOException {
    File content = folder.newFolder("content");
    File list = new File(content, "api/artist3/wallpapers/artist3.json");
    list.getParentFile().mkdirs();
    // The entry has no frame count and no URL; the run still finishes, and no row is written for
    // it.
    Files.write(list.toPath(), "{\"wallpapers\": [{\"id\": \"a3_bad\", \"framename\": \"bad_alpha_\"}]}"
        .getBytes(StandardCharsets.UTF_8));
    server = ContentServer.start(8765, content);
    Artist3WallpaperHost.onboardArtist3();
    assertTrue(shadowOf(runPendingJob()).getIsJobFinished());
    assertNull(Artist3WallpaperTable.queryByImageId(context, "a3_bad"));
  }

  @Test
  public void assetRequestReplacesThePendingListRefresh() {
    Artist3WallpaperHost.onboardArtist3();
    // Scheduling a download for one asset reuses jobId, so it replaces the pending list refresh,
    // and the asset id travels in the extras.
    Artist3WallpaperListRetrieval.scheduleDownload(context, "artist3", "a3_pack1");
    assertEquals("a3_pack1", scheduler.getPendingJob(Artist3WallpaperListRetrieval.jobId)
        .getExtras().getString(Artist3WallpaperListRetrieval.assetKey));
  }

  @Test
  public void jobResultBroadcastReachesOnboardingOnlyWhileItIsShown() {
    ActivityController<OnboardingActivity> onboarding = Artist3WallpaperHost.onboardArtist3();
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);

    // Either result makes the shown onboarding refresh the wallpaper list.
    scheduler.cancelAll();
    // sendBroadcastSync delivers to the registered receivers before returning, so the check below
    // needs no looper idle.
    broadcasts.sendBroadcastSync(
        new Intent("com.google.android.apps.live_case.JobServiceBroadcastFailure"));
    assertNotNull(scheduler.getPendingJob(Artist3WallpaperListRetrieval.jobId));

    // Once onboarding is paused, its receiver no longer reacts, so this time nothing is scheduled.
    onboarding.pause();
    scheduler.cancelAll();
    broadcasts.sendBroadcastSync(
        new Intent("com.google.android.apps.live_case.JobServiceBroadcastSuccess"));
    assertNull(scheduler.getPendingJob(Artist3WallpaperListRetrieval.jobId));
  }
}
