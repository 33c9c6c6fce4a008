package com.google.android.apps.live_case.artists.jeffkoons.wallpaper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.wallpaper.FrameRenderer;
import com.google.android.apps.live_case.wallpaper.KoonsWallPaperRefreshService;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Frame-sequence wallpaper. It reloads its resource after the preference changes, and its live,
 * non-preview instance manages the refresh job with id 33333.
 */
public class JeffKoonsWallpaperEngine extends FrameRenderer implements SharedPreferences.OnSharedPreferenceChangeListener{
    public static String TAG = JeffKoonsWallpaperEngine.class.getSimpleName();
    /**
     * Weak, so the engine does not keep the context alive. Every get() here assumes the context
     * still exists.
     */
    WeakReference<Context> contextRef;

    /**
     * Copy of the frame count, the last frame that onDrawFrame draws. It is kept equal to the
     * value given to setFrameCount.
     */
    private int frameCount;
    private boolean prefsChanged;

    public JeffKoonsWallpaperEngine(Context context, EngineCallback engineCallback, SurfaceHolder surfaceHolder, boolean isPreview, String resource, int frameCount) {
        super(context, engineCallback, surfaceHolder, isPreview, resource, frameCount);
        contextRef  = new WeakReference<>(context);
        this.frameCount = frameCount;
        prefsChanged = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only a change to the resource key marks the settings as stale.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        JobScheduler jobScheduler = (JobScheduler)contextRef.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Only the live wallpaper cancels the refresh job; a preview leaves it pending. The loop
        // repeats until no pending job with the id remains.
        if (!previewMode){
            // We clear the job that does the actual resource refresh.
            while (hasPendingRefreshJob()) {
                jobScheduler.cancel(33333);
            }
        }

        if (!isPreview) {
            // If we don't have an offset init time, store the current time.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            // -1 means no start time is stored. The first live engine stores the current time, and
            // setVisible removes the key once 12 hours have passed.
            long init_time = sharedPref.getLong(contextRef.get().getString(R.string.jeff_koons_pref_date_offset_initial_key), -1);
            if (init_time == -1) {
                SharedPreferences.Editor editor = sharedPref.edit();
                Calendar c = Calendar.getInstance();
                editor.putLong(contextRef.get().getString(R.string.jeff_koons_pref_date_offset_initial_key),c.getTimeInMillis());
                editor.commit();
            }
        }
    }

    /**
     * Applies the stored frame count and resource only after the resource key has changed. It runs
     * on double tap and on becoming visible, so new settings take effect between plays.
     */
    private void applyChangedSettings() {
        if (prefsChanged) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            this.setFrameCount(sharedPref.getInt(contextRef.get().getString(R.string.jeff_koons_wallpaper_framecount_prefs_name), 174));
            frameCount = sharedPref.getInt(contextRef.get().getString(R.string.jeff_koons_wallpaper_framecount_prefs_name), 174);
            this.setResourceName(sharedPref.getString(contextRef.get().getString(R.string.jeff_koons_wallpaper_resource_prefs_name), null));
            prefsChanged = false;
        }
    }

    /**
     * True when the scheduler holds a pending job with id 33333. False when there is no scheduler.
     */
    private boolean hasPendingRefreshJob() {
        JobScheduler jobScheduler = (JobScheduler)contextRef.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : allPendingJobs) {
                int id = jobInfo.getId();
                if (id == 33333) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // The frame number is back at 1 once the last frame, frameCount, has been drawn.
        if (getCurrentFrame() == 1) {
            if (getRenderController()!=null) {
                getRenderController().stopContinuousRendering();
                //As we were in a resource reload, we are good, reload done, and just render
                reloadPending = false;
            } else {
                //Not going to draw, but just flag
                reloadPending = false;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the resource key counts. A frame-count change alone is applied the next time the
        // resource key changes.
        if (key.equalsIgnoreCase(contextRef.get().getString(R.string.jeff_koons_wallpaper_resource_prefs_name))){
            prefsChanged = true;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Ignored while a reload is pending, but the touch is still consumed.
        if (!reloadPending) {
            applyChangedSettings();
            // Posted after applyChangedSettings, so the tap action runs with any new resource and
            // frame count.
            getRenderController().post(new DoubleTapAction(this));
            Analytics.trackWallpaperDoubleTap(contextRef.get(), ArtistRegistry.ArtistId.JEFF_KOONS);
        }
        //Going to make sure the touch event is consumed.
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
        long init_time = sharedPref.getLong(contextRef.get().getString(R.string.jeff_koons_pref_date_offset_initial_key), -1);
        // With a stored start time T, the refresh is scheduled on the first visibility change
        // after T + 12 h. The key is then removed, so this runs once per stored time.
        if (init_time > -1) {
            //We try to update the window every 12 hours from our init time.
            //See if we are past our first update time frame
            if (!previewMode) {
                Calendar c = Calendar.getInstance();
                if (init_time + TimeUnit.HOURS.toMillis(12) < c.getTimeInMillis()) {
                    // Skips scheduling when a job with the id is already pending.
                    if (!hasPendingRefreshJob()){
                        KoonsWallPaperRefreshService.scheduleRefresh(contextRef.get());
                    }
                    // Remove the init time so this check runs only once.
                    sharedPref.edit().remove(contextRef.get().getString(R.string.jeff_koons_pref_date_offset_initial_key)).commit();
                }
            }
        }

        // Becoming visible restarts from frame 1. Becoming hidden posts the show-ended action, or
        // clears reloadPending when there is no render controller.
        if (visible) {
            applyChangedSettings();
            //applyChangedSettings will set the resource and frame count.
            //We do this if we are visible, take into account the new frame counts for each resource.
            if (getRenderController() != null) {
                //From being hidden to show, we post a reset action.
                getRenderController().post(new ResetAction(this));
            }
        } else {
            if (getRenderController() != null) {
                getRenderController().post(new ShowEndedAction(this));
            } else {
                reloadPending = false;
            }
        }
    }

    @Override
    public void release() {
        // The parent releases first. The live wallpaper then cancels its refresh job so that no
        // job outlives it.
        super.release();
        PreferenceManager.getDefaultSharedPreferences(contextRef.get()).unregisterOnSharedPreferenceChangeListener(this);

        if (!this.previewMode) {
            // We clear the job that does the actual resource refresh.
            while (hasPendingRefreshJob()) {
                JobScheduler jobScheduler = (JobScheduler) contextRef.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(33333);
            }
        }
        //We make sure the wallpaper is clear of any pending reload signals.
        reloadPending = false;
    }
}
