/*
 * Runs as a scheduled job that fetches artist 3's wallpaper list, or a single asset, from a web
 * API. It records new animation packs through the content provider, then downloads and unzips
 * every pack not yet stored on the device. scheduleDownload puts the work on the JobScheduler, and
 * onStartJob keeps the job's parameters and hands the work to a background task, which reads the
 * campaign and asset extras from them. The fetch, the downloads and the final report share the
 * instance's failed flag: any step may set it, and finishRefresh reads it to choose between
 * requesting a reschedule and finishing cleanly. Only jobs carrying an asset id broadcast their
 * result locally.
 */
package com.google.android.apps.live_case.artists.artist3.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.artist3.db.Artist3ContentProvider;
import com.google.android.apps.live_case.artists.artist3.db.Artist3WallpaperTable;
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperResponse;
import com.google.android.apps.live_case.artists.artist3.model.Wallpaper;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.ZipUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Artist3WallpaperListRetrieval extends JobService {
    /**
     * Set to true by any failing step of the background task or by downloadFile, and read by
     * finishRefresh to decide the job's outcome.
     */
    private boolean failed;
    /**
     * Parameters of the running job, stored by onStartJob before the task starts so every step of
     * the task can read its extras.
     */
    private JobParameters jobParams;
    /**
     * Kept so onStopJob can cancel the work in progress.
     */
    private RefreshTask refreshTask;

    /**
     * Does the whole job off the main thread: doInBackground fetches and downloads, then
     * onPostExecute reports the outcome on the main thread.
     */
    private class RefreshTask extends AsyncTask<String, Void, Void> {
        private RefreshTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("A3WPListRetrieval", "STARTING REFRESH");
            // A job without a campaign fetches nothing and is treated as failed, so finishRefresh
            // requests a reschedule.
            if (!Artist3WallpaperListRetrieval.this.jobParams.getExtras().containsKey(Artist3WallpaperListRetrieval.this.campaignKey)) {
                Artist3WallpaperListRetrieval.this.failed = true;
            } else if (Artist3WallpaperListRetrieval.this.jobParams.getExtras().containsKey(Artist3WallpaperListRetrieval.this.assetKey)) {
                String asset = Artist3WallpaperListRetrieval.this.jobParams.getExtras().getString(Artist3WallpaperListRetrieval.this.assetKey);
                String campaign = Artist3WallpaperListRetrieval.this.jobParams.getExtras().getString(Artist3WallpaperListRetrieval.this.campaignKey);
                if (Artist3WallpaperListRetrieval.this.fetchWallpaperList(true, campaign, asset)) {
                    relocateImages();
                } else {
                    Artist3WallpaperListRetrieval.this.failed = true;
                }
            } else {
                // A list request marks nothing as default, so relocateImages downloads only the
                // non-default packs it finds.
                String campaign = Artist3WallpaperListRetrieval.this.jobParams.getExtras().getString(Artist3WallpaperListRetrieval.this.campaignKey);
                if (Artist3WallpaperListRetrieval.this.fetchWallpaperList(false, campaign, null)) {
                    relocateImages();
                } else {
                    Artist3WallpaperListRetrieval.this.failed = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nada) {
            finishRefresh(nada);
        }

        /**
         * On failure, asset jobs broadcast a failure intent and call populateDefaults on the
         * wallpaper table, and every failing job passes true to jobFinished. On success only asset
         * jobs broadcast, and the job ends without a reschedule.
         */
        protected void finishRefresh(Void nada) {
            super.onPostExecute(nada);
            if (Artist3WallpaperListRetrieval.this.failed) {
                if (Artist3WallpaperListRetrieval.this.jobParams.getExtras().containsKey(Artist3WallpaperListRetrieval.this.assetKey)) {
                    Log.d("A3WPListRetrieval", "BROADCAST ASSET FAILURE");
                    Intent i = new Intent();
                    i.setAction("com.google.android.apps.live_case.JobServiceBroadcastFailure");
                    i.putExtra("asset", "downloadcomplete");
                    i.putExtra("artist_key", ArtistRegistry.ArtistId.ARTIST3);
                    LocalBroadcastManager.getInstance(Artist3WallpaperListRetrieval.this.getApplicationContext()).sendBroadcast(i);
                    Artist3WallpaperTable.populateDefaults(Artist3WallpaperListRetrieval.this.getApplicationContext(), true);
                } else {
                    Log.d("A3WPListRetrieval", "DONT BROADCAST ASSET FAILURE");
                }
                // True asks the scheduler to run this job again under its back-off policy.
                Artist3WallpaperListRetrieval.this.jobFinished(Artist3WallpaperListRetrieval.this.jobParams, true);
                return;
            }
            if (Artist3WallpaperListRetrieval.this.jobParams.getExtras().containsKey(Artist3WallpaperListRetrieval.this.assetKey)) {
                Log.d("A3WPListRetrieval", "BROADCAST ASSET SUCCESS");
                Intent i = new Intent();
                i.setAction("com.google.android.apps.live_case.JobServiceBroadcastSuccess");
                i.putExtra("asset", "downloadcomplete");
                i.putExtra("artist_key", ArtistRegistry.ArtistId.ARTIST3);
                LocalBroadcastManager.getInstance(Artist3WallpaperListRetrieval.this.getApplicationContext()).sendBroadcast(i);
            } else {
                Log.d("A3WPListRetrieval", "DONT BROADCAST ASSET SUCCESS");
            }
            // False tells the scheduler the work is done and needs no reschedule.
            Artist3WallpaperListRetrieval.this.jobFinished(Artist3WallpaperListRetrieval.this.jobParams, false);
        }

        // Downloads every pack that is neither stored locally nor already downloading.
        private void relocateImages() {
            int response;
            Log.d("A3WPListRetrieval", "Relocation starting");
            ContentResolver cr = Artist3WallpaperListRetrieval.this.getApplication().getContentResolver();
            Cursor cursor = cr.query(Artist3ContentProvider.WALLPAPERS_URI, null, "isInLocalStorage<= 0 AND downloading <= 0", null, null);
            List<Artist3WallpaperAnimationPack> packsToDownload = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                Log.d("A3WPListRetrieval", "found " + cursor.getCount() + " images to move to internal storage");
                while (cursor.moveToNext()) {
                    Artist3WallpaperAnimationPack wallpaper = Artist3WallpaperTable.fromCursor(cursor);
                    // Default packs are downloaded only when the job carries an asset id; on list
                    // jobs they stay in the table untouched.
                    if (!wallpaper.isDefault() || Artist3WallpaperListRetrieval.this.jobParams.getExtras().containsKey(Artist3WallpaperListRetrieval.this.assetKey)) {
                        packsToDownload.add(wallpaper);
                        // Each chosen row is flagged as downloading before any download starts, so
                        // a later query with the same selection skips it.
                        wallpaper.setDownloadingToLocalStorage(true);
                        Artist3WallpaperTable.updatePack(cr, wallpaper);
                    }
                }
                cursor.close();
                for (Artist3WallpaperAnimationPack wallpaper : packsToDownload) {
                    response = Artist3WallpaperListRetrieval.this.saveWallpaperLocally(Artist3WallpaperListRetrieval.this.getApplicationContext(), cr, wallpaper);
                    // An unauthorized response stops the loop and the remaining packs are not
                    // tried; any other non-OK code marks the run failed, but the loop moves on to
                    // the next pack.
                    if (response == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        break;
                    }
                    if (response != HttpURLConnection.HTTP_OK) {
                        Artist3WallpaperListRetrieval.this.failed = true;
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }
            Log.d("A3WPListRetrieval", "Relocation ended");
        }
    }

    /**
     * Extras keys written by scheduleDownload and read by the task; the presence of assetKey is
     * what makes a job an asset request.
     */
    public static String campaignKey = "campaign_for_wallpapers";
    public static String assetKey = "asset_for_case";
    public static String downloadListKey = "wallpaper_list_download";
    /**
     * Shared by the periodic and the one-off job, so at most one of them is pending at a time: an
     * asset request replaces a pending periodic job, which the next list request schedules again.
     */
    public static int jobId = 88;

    @Override
    public boolean onStartJob(JobParameters params) {
        this.jobParams = params;
        Log.d("A3WPListRetrieval", "onStartJob");
        this.refreshTask = new RefreshTask();
        this.refreshTask.execute(new String[0]);
        // The job runs on until the task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("A3WPListRetrieval", "onStopJob");
        if (this.refreshTask != null) {
            this.refreshTask.cancel(true);
            return true;
        }
        return false;
    }

    /**
     * Scans the app's pending jobs and returns jobId if one with that id is pending, else -1; no
     * other value can be returned.
     */
    public static int findPendingJobId(Context theContext) {
        int id = -1;
        int i = 0;
        List<JobInfo> allPendingJobs = ((JobScheduler) theContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        while (i < allPendingJobs.size()) {
            JobInfo jobInfo = allPendingJobs.get(i);
            if (jobInfo.getId() == jobId) {
                id = jobInfo.getId();
                break;
            }
            i++;
        }
        return id;
    }

    /**
     * Asset request: a one-off job that may start at once and is due within a second, on any
     * network. List request (null wallpaperId): a daily periodic job that waits for an idle device
     * and an unmetered network. Both are non-persisted and carry the campaign plus downloadListKey
     * set to 1.
     */
    public static void scheduleDownload(Context theContext, String campaign, String wallpaperId) {
        ComponentName componentName = null;
        if (componentName == null) {
            componentName = new ComponentName(theContext.getApplicationContext(), Artist3WallpaperListRetrieval.class);
        }
        JobScheduler scheduler = (JobScheduler) theContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A list request does nothing while any job with this id is pending.
        if (wallpaperId != null || findPendingJobId(theContext) == -1) {
            Log.d("A3WPListRetrieval", "scheduling wallpaper list download");
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt(downloadListKey, 1);
            bundle.putString(campaignKey, campaign);
            if (wallpaperId != null) {
                bundle.putString(assetKey, wallpaperId);
                // The one-second override deadline lets the scheduler run the job then even if the
                // network constraint is still unmet.
                scheduler.schedule(new JobInfo.Builder(jobId, componentName).setExtras(bundle).setMinimumLatency(0).setOverrideDeadline(TimeUnit.SECONDS.toMillis(1)).setPersisted(false).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
                return;
            }
            // Scheduling under the same id replaces any pending job with that id.
            scheduler.schedule(new JobInfo.Builder(jobId, componentName).setRequiresDeviceIdle(true).setPeriodic(TimeUnit.DAYS.toMillis(1)).setPersisted(false).setExtras(bundle).setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).build());
        }
    }

    /**
     * Lays files out as filesDir/Artist3_Wallpapers/wallpaper/<frame name>/ with the archive
     * inside that folder: frame name "sun" gives .../wallpaper/sun/sun.zip, unpacked into
     * .../wallpaper/sun/. Returns an HTTP-style code for the outcome and writes the pack back to
     * the table on every path.
     */
    public int saveWallpaperLocally(Context context, ContentResolver cr, Artist3WallpaperAnimationPack wallpaper) {
        String savePath = (getApplicationContext().getFilesDir().getPath() + File.separator) + "Artist3_Wallpapers";
        String backgroundPath = ((savePath + File.separator) + "wallpaper") + File.separator;
        String framesPath = (backgroundPath + wallpaper.getWallpaperForegroundAssetFilenameFormat()) + File.separator;
        String zipPath = (framesPath + wallpaper.getWallpaperForegroundAssetFilenameFormat()) + ".zip";
        File file = new File(framesPath);
        File wallpaperFolder = new File(backgroundPath);
        int response;
        // A frame name that leaves the wallpaper folder once canonicalised, such as "../x", fails
        // here with 500 and nothing is downloaded.
        if (!isInsideFolder(wallpaperFolder, file) || !isInsideFolder(wallpaperFolder, new File(zipPath))) {
            Log.e("A3WPListRetrieval", "Invalid frame name: " + wallpaper.getWallpaperForegroundAssetFilenameFormat());
            response = HttpURLConnection.HTTP_INTERNAL_ERROR;
        } else {
            // An existing frames folder counts as already downloaded and is reused without a
            // network call.
            response = file.exists() ? HttpURLConnection.HTTP_OK : downloadFile(wallpaper.getRemoteAnimationUrl(), zipPath, framesPath);
        }
        if (response == HttpURLConnection.HTTP_OK) {
            Log.d("A3WPListRetrieval", "Image saved");
            // Recomputes the frames folder, so the background path and the foreground asset path
            // both point at the same unpacked directory.
            backgroundPath = ((savePath + File.separator) + "wallpaper") + File.separator;
            file = new File((backgroundPath + wallpaper.getWallpaperForegroundAssetFilenameFormat()) + File.separator);
            wallpaper.setLocalBackgroundPath(file.getAbsolutePath());
            wallpaper.setWallpaperForegroundAssetPath(new File(framesPath).getAbsolutePath());
            wallpaper.setInLocalStorage(true);
            wallpaper.setDateCreated(new Date());
        }
        // Cleared on failure too, or the next run would skip the pack as still downloading.
        wallpaper.setDownloadingToLocalStorage(false);
        Artist3WallpaperTable.updatePack(cr, wallpaper);
        return response;
    }

    /**
     * Compares canonical paths with a trailing separator, so for folder /f/wallpaper a target
     * /f/wallpaper2/a fails because "/f/wallpaper2/a" does not start with "/f/wallpaper/", and the
     * folder itself does not count as inside. Any error resolving a path counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // Downloads the archive to saveFilename and unpacks it into saveFolder; returns 500 on any error.
    private int downloadFile(String fileUrl, String saveFilename, String saveFolder) {
        InputStream is = null;
        FileOutputStream fos = null;
        int responseCode;
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s and connect timeout 15 s, in milliseconds; either one expiring
            // throws and yields 500.
            c.setReadTimeout(10000);
            c.setConnectTimeout(15000);
            c.setRequestMethod("GET");
            c.connect();
            responseCode = c.getResponseCode();
            Log.d("A3WPListRetrieval", "downloading image, response code: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = c.getInputStream();
                // The target folder is created first because the archive file itself is written
                // inside it.
                new File(saveFolder).mkdirs();
                fos = new FileOutputStream(saveFilename);
                // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                if (is != null) {
                    while (true) {
                        int len = is.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buffer, 0, len);
                    }
                }
            }
            ZipUtility.unzipFile(saveFilename, saveFolder);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Besides returning 500 to the caller, this marks the whole job as failed.
            this.failed = true;
            responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        } finally {
            // Both streams are closed here on every path; a close error is only logged and does
            // not change the returned code.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("A3WPListRetrieval", "Error", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("A3WPListRetrieval", "Error", e);
                }
            }
        }
        return responseCode;
    }

    /**
     * Returns true only if the request succeeded and the body parsed to at least one wallpaper;
     * packs skipped for a bad frame count do not count as failures. New packs are inserted into
     * the table as a side effect.
     */
    private boolean fetchWallpaperList(boolean defaultWallpaper, String campaign, String wallpaperId) {
        BufferedReader reader;
        int anyFailures;
        String json;
        try {
            URL url;
            if (wallpaperId != null) {
                // Asset request: the asset endpoint plus "/" and the id. List request: the
                // wallpaper endpoint with the campaign formatted into the query string resource.
                url = new URL(getApplicationContext().getString(R.string.artist3_asset_api) + "/" + wallpaperId);
            } else {
                url = new URL(getApplicationContext().getString(R.string.artist3_wallpaper_api) + "?" + String.format(getApplicationContext().getString(R.string.query_campaign), new Object[]{campaign}));
            }
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setReadTimeout(10000);
            c.setConnectTimeout(15000);
            c.setRequestMethod("GET");
            // Every request carries a header whose name and value both come from string resources.
            c.addRequestProperty(getString(R.string.artist3_artist_website_id_key), getString(R.string.artist3_artist_website_id_token));
            c.setRequestProperty("Content-Type", "application/json");
            c.connect();
            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are rejoined with "\n", so the body's original line endings are
                    // normalised before parsing.
                    sb.append(line + "\n");
                }
                reader.close();
                json = sb.toString();
            } else {
                Log.d("A3WPListRetrieval", "Response not OK");
                // A non-OK response leaves an empty body; Gson parses empty input to null, so this
                // still ends in the failure branch below.
                json = "";
            }
            anyFailures = 0;
        } catch (Exception e) {
            e.printStackTrace();
            anyFailures = 1;
            // A network or I/O error skips parsing entirely and reports failure.
            json = null;
        }
        Artist3WallpaperResponse response;
        if (json != null) {
            Log.d("A3WPListRetrieval", "Response is " + json);
            Gson gson = new GsonBuilder().create();
            try {
                response = gson.fromJson(json, Artist3WallpaperResponse.class);
            } catch (IllegalStateException e) {
                Log.d("A3WPListRetrieval", "parsing failed");
                e.printStackTrace();
                response = null;
                anyFailures = 1;
            } catch (JsonSyntaxException e) {
                Log.d("A3WPListRetrieval", "parsing failed");
                e.printStackTrace();
                response = null;
                anyFailures = 1;
            }
        } else {
            response = null;
        }
        // A missing response or an empty wallpaper list fails the fetch and inserts nothing.
        if (response == null || response.getWallpapers().size() <= 0) {
            Log.e("A3WPListRetrieval", "Response is null");
            anyFailures = 1;
        } else {
            Cursor wallpaperCursor = getContentResolver().query(Artist3ContentProvider.WALLPAPERS_URI, null, null, null, null);
            while (wallpaperCursor != null && wallpaperCursor.moveToNext()) {
                Artist3WallpaperTable.fromCursor(wallpaperCursor);
            }
            if (wallpaperCursor != null) {
                wallpaperCursor.close();
            }
            List<Wallpaper> wallpapers = response.getWallpapers();
            for (int w = 0; w < wallpapers.size(); w++) {
                Wallpaper newWallpaper = wallpapers.get(w);
                Artist3WallpaperAnimationPack animationPack = new Artist3WallpaperAnimationPack();
                // Only the default flag depends on the request type; every pack is also set active
                // and enabled below.
                if (defaultWallpaper) {
                    animationPack.setDefault(true);
                }
                animationPack.setRemoteAnimationUrl(newWallpaper.getUrl());
                animationPack.setPackId(newWallpaper.getId());
                animationPack.setWallpaperForegroundAssetFilenameFormat(newWallpaper.getFramename());
                animationPack.setWallpaperBackgroundImagePath(newWallpaper.getResourcename());
                // The frame count must be a decimal integer string; surrounding whitespace is
                // allowed. A pack without one is left out.
                try {
                    // For example " 24 " trims to "24" and parses to 24, while "24.5" or an empty
                    // value throws and the loop moves on to the next wallpaper.
                    animationPack.setFrameCount(Integer.parseInt(String.valueOf(newWallpaper.getFramecount()).trim()));
                } catch (NumberFormatException e) {
                    Log.e("A3WPListRetrieval", "Bad frame count for " + newWallpaper.getId());
                    continue;
                }
                animationPack.setActive(true);
                animationPack.setEnabled(true);
                // Only packs not yet in the database are inserted.
                if (Artist3WallpaperTable.queryByImageId(getApplicationContext(), animationPack.getPackId()) == null) {
                    Artist3WallpaperTable.insertPack(getContentResolver(), animationPack);
                }
            }
        }
        if (anyFailures == 0) {
            return true;
        }
        return false;
    }
}
