/*
 * Tests the download of day images end to end. The download task reads the list from the content
 * server on port 8765 and queues requests with DownloadManager. finishDownload plays the manager's
 * part and then runs ImageRelocatorService, which moves each file into the private "dayImages"
 * folder. The scene then draws those images. AsyncTask work is held in a paused executor, so
 * nothing runs until a test calls tasks.runAll. Other tests check which images get queued, which
 * are deleted, and which networks a request may use. tearDown stops the server and restores the
 * time zone.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper.imagedownload;

import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.drawn;
import static com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost.runFrames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.google.android.apps.live_case.artists.skrillex.wallpaper.settings.SkrillexWallpaperSettings;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper.SkrillexEngine;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaperHost;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DayImageDownloadTest {

  // The two day images of the content server's list (stubs/content).
  private static final String LISTED = "stubs/content/images/skrillex/day/";
  private static final String DAY_1 = "dayImages/day_1.jpg";
  private static final String DAY_2 = "dayImages/day_2.jpg";
  /**
   * One day in milliseconds, used to place file times either side of the list's update time.
   */
  private static final long DAY = 24 * 3600 * 1000L;

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Holds AsyncTask work until runAll, so each test decides when the download task runs.
   */
  private final PausedExecutorService tasks = new PausedExecutorService();
  private DownloadManager downloads;
  private ContentServer server;

  @Before
  public void setUp() throws Exception {
    server = ContentServer.start(8765, new File("stubs/content"));
    ShadowPausedAsyncTask.overrideExecutor(tasks);
    // Granted because downloads land in external storage first; the first test checks that nothing
    // is left there once the files have been moved.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    downloads = app.getSystemService(DownloadManager.class);
  }

  @After
  public void tearDown() {
    server.stop();
    SkrillexWallpaperHost.restoreTimeZone();
  }

  @Test
  public void aListedImageEndsInDayImagesAndIsTheOneTheSceneDraws() throws Exception {
    SkrillexWallpaperHost.confirmSkrillexCase(app);
    SkrillexWallpaperHost.setLocalHour(app, 12);
    SkrillexEngine engine = SkrillexWallpaperHost.start(false);
    // Runs the download task that starting the engine queued.
    tasks.runAll();

    List<Long> queued = queued();
    assertEquals(2, queued.size());
    for (long id : queued) {
      finishDownload(id);
    }
    File dayImages = app.getDir("dayImages", Context.MODE_PRIVATE);
    for (String name : new String[] {"day_1.jpg", "day_2.jpg"}) {
      assertArrayEquals(Files.readAllBytes(new File(LISTED + name).toPath()),
          Files.readAllBytes(new File(dayImages, name).toPath()));
      // The copy fetched to external storage is gone, so the relocator moved the file rather than
      // copying it.
      assertFalse(new File(app.getExternalFilesDir(null), name).exists());
    }

    // By day, each image change shows the next of the downloaded images.
    engine.onVisibilityChanged(true);
    // Draws once after becoming visible, before any image change is fired.
    runFrames();
    HashSet<String> shown = new HashSet<>();
    for (int change = 0; change < 2; change++) {
      SkrillexWallpaperHost.fireImageChangeAlarm(app);
      String drawn = drawn(engine);
      // A set is used because the order of the images doesn't matter. A drawing that shows neither
      // image adds an empty string, which fails the comparison.
      shown.add(drawn.contains(DAY_1) ? DAY_1 : drawn.contains(DAY_2) ? DAY_2 : "");
    }
    assertEquals(new HashSet<>(Arrays.asList(DAY_1, DAY_2)), shown);
  }

  @Test
  public void queuesOnlyMissingOrStaleImagesAndDeletesTheUnlistedOnes() throws Exception {
    // The update time the stub list gives its entries. day_1 is newer than it and is kept, day_2
    // is older and is queued again, and day_3 isn't listed and is deleted.
    long updated = Instant.parse("2026-12-01T00:00:00Z").toEpochMilli();
    File dayImages = app.getDir("dayImages", Context.MODE_PRIVATE);
    File current = image(dayImages, "day_1.jpg", updated + DAY);
    image(dayImages, "day_2.jpg", updated - DAY);
    File unlisted = image(dayImages, "day_3.jpg", updated + DAY);

    new DayImageDownloadTask(app).execute();
    tasks.runAll();

    Cursor cursor = downloads.query(new DownloadManager.Query());
    // Only the stale day_2 leads to a request; the current and the unlisted files queue nothing.
    assertEquals(1, cursor.getCount());
    cursor.moveToFirst();
    assertTrue(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
        .endsWith("/images/skrillex/day/day_2.jpg"));
    assertTrue(current.exists());
    assertFalse(unlisted.exists());
  }

  @Test
  public void theWifiOnlySwitchDecidesWhichNetworksMayFetchTheImages() throws Exception {
    new DayImageDownloadTask(app).execute();
    tasks.runAll();
    // By default only Wi-Fi may be used.
    assertEquals(DownloadManager.Request.NETWORK_WIFI, allowedNetworks(queued().get(0)));

    SkrillexWallpaperSettings settings = Robolectric.setupActivity(SkrillexWallpaperSettings.class);
    CheckBoxPreference wifiOnly =
        (CheckBoxPreference) settings.findPreference("skrillex_img_download_wifi_only");
    assertTrue(wifiOnly.isChecked());
    ListView list = settings.getListView();
    // Finds the list row that holds the checkbox and clicks it, as a user would, to switch Wi-Fi
    // only off.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) == wifiOnly) {
        list.performItemClick(null, i, i);
      }
    }
    assertFalse(wifiOnly.isChecked());

    new DayImageDownloadTask(app).execute();
    tasks.runAll();
    List<Long> queued = queued();
    // The first run's request is still in the query, so the last id is the one from the second
    // run.
    long last = queued.get(queued.size() - 1);
    assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
        allowedNetworks(last));
    // Even with mobile data allowed, roaming stays off.
    assertFalse(shadowOf(shadowOf(downloads).getRequest(last)).getAllowedOverRoaming());
  }

  @Test
  public void anEntryWithAnUnreadableDateKeepsItsImageAndTheNextIsQueued() throws Exception {
    File list = new File(app.getCacheDir(), "api/skrillex/day_images.json");
    assertTrue(list.getParentFile().mkdirs());
    // The first entry's date has an offset written as "+01:00" and the second ends in "Z". The
    // expected result means only the second one's date is read.
    Files.write(list.toPath(), ("[{\"url\": \"http://127.0.0.1:8765/1.jpg\", \"index\": 1,"
        + " \"dateUpdated\": \"2026-12-01T00:00:00+01:00\"}, {\"url\": \"http://127.0.0.1:8765/2.jpg\","
        + " \"index\": 2, \"dateUpdated\": \"2026-12-01T00:00:00Z\"}]").getBytes("UTF-8"));
    server.stop();
    // Restarted on the cache folder, so that folder's api path serves the hand-written list.
    server = ContentServer.start(8765, app.getCacheDir());
    // A modified time of 0 is older than any readable update time, so only the unreadable date
    // keeps this file from being queued again.
    File kept = image(app.getDir("dayImages", Context.MODE_PRIVATE), "day_1.jpg", 0);

    new DayImageDownloadTask(app).execute();
    tasks.runAll();
    // Only the second entry, which has no file yet, is queued, and the file for the first is left
    // in place.
    assertEquals(1, queued().size());
    assertTrue(kept.exists());
  }

  private List<Long> queued() {
    // Lists every request the manager holds, in cursor order, across all runs in the test.
    List<Long> ids = new ArrayList<>();
    Cursor cursor = downloads.query(new DownloadManager.Query());
    while (cursor.moveToNext()) {
      ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
    }
    return ids;
  }

  private int allowedNetworks(long id) {
    return shadowOf(shadowOf(downloads).getRequest(id)).getAllowedNetworkTypes();
  }

  /**
   * Does the download manager's part: fetches the file into the request's destination, marks it
   * done and broadcasts the completion; then runs the service that broadcast starts.
   */
  private void finishDownload(long id) throws Exception {
    ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
    // Fetches from the request's own URL, so the bytes are the ones the server serves.
    try (InputStream in = new URL(request.getUri().toString()).openStream()) {
      Files.copy(in, new File(request.getDestination().getPath()).toPath());
    }
    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    // Delivers the completion broadcast, whose receiver starts ImageRelocatorService.
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ImageRelocatorService.class.getName(), started.getComponent().getClassName());
    // The service is run on this thread, so the file is in its final folder when this returns.
    Robolectric.buildIntentService(ImageRelocatorService.class, started).create().handleIntent();
  }

  private static File image(File dir, String name, long modified) throws Exception {
    File file = new File(dir, name);
    Files.write(file.toPath(), new byte[] {1});
    // Checked because the staleness tests depend on the file time actually being set.
    assertTrue(file.setLastModified(modified));
    return file;
  }
}
