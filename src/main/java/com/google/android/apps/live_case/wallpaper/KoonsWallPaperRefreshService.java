package com.google.android.apps.live_case.wallpaper;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.FileDownloader;
import com.google.android.apps.live_case.utility.JsonFetcher;
import com.google.android.apps.live_case.utility.ZipUtility;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

/**
 * Simple class to manage background job scheduling for refreshing live wallpapers.
 */
public class KoonsWallPaperRefreshService extends JobService {
    public static String TAG = KoonsWallPaperRefreshService.class.getSimpleName();

    public static String EXTRA_SERVER_ADDRESS = "SERVER_ADDRESS";
    public static String EXTRA_FILE_BUCKET = "FILE_BUCKET";
    public static String EXTRA_CASE_STYLE = "CASE_STYLE";

    private JobParameters jobParams;
    private String serverAddress = "";
    private String fileBucket = "";
    private ArtistId artist = ArtistId.NONE;
    private RefreshTask refreshTask;

    /**
     * Schedules a daily job that checks the server for wallpaper updates.
     */
    public static void scheduleRefresh(Context context) {
        // Get the JobScheduler instance
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Schedule KoonsWallPaperRefreshService to check for wallpaper updates daily
        JobInfo.Builder builder = new JobInfo.Builder(33333,
                new ComponentName(context.getPackageName(), KoonsWallPaperRefreshService.class.getName()));
        // The fixed job id 33333 means each call replaces the job already scheduled under that id
        // rather than adding a second one. The period is one day, or 86,400,000 ms.
        builder.setPeriodic(TimeUnit.DAYS.toMillis(1));

        // Specify the service parameters
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(EXTRA_CASE_STYLE, ArtistId.JEFF_KOONS.ordinal());
        // The endpoint is the base URL string with the wallpaper API path appended directly, so
        // any separator between them has to come from the string resources.
        extras.putString(EXTRA_SERVER_ADDRESS, context.getString(R.string.api_endpoint_base_url) + context.getString(R.string.jeff_koons_wallpaper_api));
        extras.putString(EXTRA_FILE_BUCKET, context.getString(R.string.jeff_koons_file_bucket));
        builder.setExtras(extras);
        // The job runs only while an unmetered network is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);

        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "onStartJob");
        // Kept so finishJob can hand the same parameters back to jobFinished once the background
        // task ends.
        jobParams = params;

        // Initialize the parameters specifying where the wallpaper should be retrieved from
        int artistId = params.getExtras().getInt(KoonsWallPaperRefreshService.EXTRA_CASE_STYLE);
        // Any other stored style is forced to JEFF_KOONS, so the ArtistId.values() lookup below
        // can never go out of range.
        if (artistId != ArtistId.JEFF_KOONS.ordinal()) artistId = ArtistId.JEFF_KOONS.ordinal();
        artist = ArtistId.values()[artistId];
        serverAddress = params.getExtras().getString(KoonsWallPaperRefreshService.EXTRA_SERVER_ADDRESS);
        fileBucket = params.getExtras().getString(KoonsWallPaperRefreshService.EXTRA_FILE_BUCKET);

        refreshTask = null;
        refreshTask = new RefreshTask();
        refreshTask.execute();
        // When the refresh task completes it will call jobFinished with the negated result as the reschedule parameter
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Once the task is cancelled, AsyncTask skips onPostExecute, so jobFinished is not called.
        // Returning true asks the scheduler to run the job again.
        refreshTask.cancel(true);
        return true;
    }

    /**
     * lastUpdate is compared directly with File.lastModified(), so the server date has to be in
     * milliseconds since the epoch.
     */
    private boolean isStale(String packageFile, long lastUpdate) {
        String wallpaperFilesDir = getFilesDir().getPath() + File.separator + artist.toString();
        String wallpaperZipFilename = wallpaperFilesDir + File.separator + packageFile;
        File savedFile = new File(wallpaperZipFilename);
        long savedFileDate = savedFile.lastModified();
        // A missing file has a modification time of 0, so it also counts as stale
        return (savedFileDate < lastUpdate);
    }

    /**
     * Both paths are made canonical first, so ".." segments or links that resolve outside the
     * artist directory return false. The trailing separator stops a sibling directory whose name
     * merely starts the same way from matching.
     */
    private boolean isInWallpaperDir(String packageFile) throws IOException {
        File baseDir = new File(getFilesDir().getPath() + File.separator + artist.toString()).getCanonicalFile();
        File target = new File(baseDir.getPath() + File.separator + packageFile).getCanonicalFile();
        return target.getPath().startsWith(baseDir.getPath() + File.separator);
    }

    /**
     * Returns false when the file was absent or could not be removed.
     */
    private boolean deleteCachedFile(String packageFile) {
        String wallpaperFilesDir = getFilesDir().getPath() + File.separator + artist.toString();
        String wallpaperZipFilename = wallpaperFilesDir + File.separator + packageFile;
        return new File(wallpaperZipFilename).delete();
    }

    private boolean hasCachedFile(String packageFile) {
        // Check if we have already downloaded this update
        String wallpaperDir = getFilesDir().getPath() + File.separator + artist.toString();
        String wallpaperZipFilename = wallpaperDir + File.separator + packageFile;
        return new File(wallpaperZipFilename).exists();
    }

    /**
     * Downloads the package into the artist's wallpaper directory.
     *
     * @return the directory the package was saved to, or null if the download failed
     */
    private String downloadPackage(String packageFile, long lastUpdate) {
        // The stored update time is written only after a successful download, so a failed download
        // leaves the previous time in place.
        String resultDir = null;
        String fileUrl = getString(R.string.google_storage_base) + fileBucket + File.separator + packageFile;
        String wallpaperDir = getFilesDir().getPath() + File.separator + artist.toString();
        if (FileDownloader.downloadFile(fileUrl, wallpaperDir, packageFile)) {
            resultDir = wallpaperDir;
            // Persist the time of this update
            setLastUpdateTime(lastUpdate);
        }
        return resultDir;
    }

    /**
     * Extracts into "<source>/wallpaper/". Frame count and resource name are saved only if
     * unzipping succeeds. An IOException here is logged and does not reach the refresh task; the
     * package is deleted, so the next run downloads it again.
     */
    private void unzipWallpaper(String source, int frameCount, String resName, String packageFile) {
        try {
            String fileName = source + File.separator + packageFile;
            ZipUtility.unzipFile(fileName, source + File.separator + "wallpaper" + File.separator);
            saveWallpaperInfo(frameCount, resName);
        }
        catch (IOException ioe) {
            Log.e(TAG, "Failed to unzip wallpaper", ioe);
            deleteCachedFile(packageFile);
        }
    }

    private long getLastUpdateTime() {
        // Get the saved update date/time
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference key is per artist, built by ArtistPreferences.buildArtistKey.
        String key = ArtistPreferences.buildArtistKey(getApplicationContext().getString(R.string.wallpaper_lastupdate_prefs_name), artist);
        // Returns 0 when no update has ever been recorded.
        return sharedPrefs.getLong(key, 0);
    }

    private void setLastUpdateTime(long lastUpdate) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        String key = ArtistPreferences.buildArtistKey(getApplicationContext().getString(R.string.wallpaper_lastupdate_prefs_name), artist);
        editor.putLong(key, lastUpdate);
        // commit() writes synchronously. These helpers are called from the background task, not
        // from the main thread.
        editor.commit();
    }

    private void saveWallpaperInfo(int frameCount, String resourceName) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putInt(getApplicationContext().getString(R.string.jeff_koons_wallpaper_framecount_prefs_name), frameCount);
        // Stored relative to the files directory, for example "<artist>/wallpaper/<name>".
        // FrameRenderer appends "_<frame>.jpg" to this path when it loads from files.
        String resId = artist.toString() + File.separator + "wallpaper" + File.separator + resourceName;
        editor.putString(getApplicationContext().getString(R.string.jeff_koons_wallpaper_resource_prefs_name), resId);
        editor.commit();
    }

    /**
     * Asynchronously checks if the remote wallpaper is newer and
     * downloads it if it doesn't already have it cached.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                // Retrieve json wallpaper update data
                URL updateUrl = new URL(serverAddress);
                Hashtable<String, String> updateData = JsonFetcher.fetchJsonArtistData(getApplicationContext(), updateUrl);
                // Without a "date" entry the result stays false, so the job asks to be
                // rescheduled.
                if (updateData.containsKey("date")) {
                    // Get the last update stamp
                    long lastUpdate = getLastUpdateTime();
                    long newUpdate = Long.parseLong(updateData.get("date"));
                    int frameCount = Integer.parseInt(updateData.get("framecount"));
                    String resourceName = updateData.get("resourcename");
                    String packageFile = updateData.get("packagefile");
                    // This runs before any delete or download, so a name that resolves outside the
                    // artist directory never touches the file system.
                    if (!isInWallpaperDir(packageFile)) {
                        throw new IOException("Invalid package file name: " + packageFile);
                    }

                    // If the cached package is older than the update, delete it
                    if (isStale(packageFile, newUpdate)) {
                        deleteCachedFile(packageFile);
                    }
                    // If we don't have this package already, download it
                    if (!hasCachedFile(packageFile)) {
                        String resultDir = downloadPackage(packageFile, newUpdate);
                        // If the package downloaded successfully, unzip it for the wallpaper resources
                        if (resultDir != null) {
                            unzipWallpaper(resultDir, frameCount, resourceName, packageFile);
                        }
                    }
                    // Becomes true once the update data has been read, even if the download or
                    // unzip did not succeed. Those cases therefore do not request a reschedule.
                    result = true;
                }
            }
            catch (MalformedURLException mue) {
                Log.e(TAG, "Failed to refresh wallpaper", mue);
            }
            catch (IOException ioe) {
                Log.e(TAG, "Failed to refresh wallpaper", ioe);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            finishJob(result);
        }

        /**
         * Calls jobFinished to handle job completion and decide whether the job needs to be
         * rescheduled based on the result parameter.
         *
         * @param result To reschedule or not
         */
        protected void finishJob(Boolean result) {
            // A false result passes needsReschedule = true, so a failed refresh is retried by the
            // scheduler.
            jobFinished(jobParams, !result);
        }
    }

}
