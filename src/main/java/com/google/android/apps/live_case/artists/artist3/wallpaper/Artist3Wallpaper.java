/*
 * OpenGL live-wallpaper renderer that forwards surface and draw calls to an AnimationRenderer and
 * decides which animation pack it shows. Each time the wallpaper becomes visible it asks
 * Artist3WallpaperTable for a pack: the next one if an "UpdateSlideshowImage" broadcast arrived
 * since the last check, otherwise the next-or-current one. Every visibility change re-arms a
 * single wake-up alarm that sends that broadcast, set for the next local midnight while visible or
 * the next top of the hour while hidden. The inner receiver only sets refreshPending, so a pack
 * change waits for the next setVisible(true). release cancels the alarm and unregisters the
 * receiver.
 */
package com.google.android.apps.live_case.artists.artist3.wallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.artist3.db.Artist3WallpaperTable;
import com.google.android.apps.live_case.artists.artist3.model.Artist3WallpaperAnimationPack;
import com.google.android.apps.live_case.artists.artist3.service.Artist3WallpaperListRetrieval;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.wallpaper.engine.BaseRenderer;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Animation wallpaper render class.
 */
public class Artist3Wallpaper extends BaseRenderer implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static String TAG = Artist3Wallpaper.class.getSimpleName();
    /**
     * Dereferenced everywhere without a null check, so the context must outlive this renderer.
     */
    WeakReference<Context> contextRef;

    private AnimationRenderer renderer;

    private boolean preview;
    private AlarmReceiver alarmReceiver;
    private boolean visible;
    /**
     * Cached so scheduleAlarm reuses one PendingIntent; cancelAlarm nulls it so the next schedule
     * builds a new one.
     */
    private PendingIntent alarmIntent;
    /**
     * Written by AlarmReceiver and read and cleared by refreshPack.
     */
    private boolean refreshPending;
    private EngineCallback host;

    public Artist3Wallpaper(Context mContext, EngineCallback host, SurfaceHolder holder, boolean preview, String resource, int frameCount) {
        this.preview = preview;
        contextRef = new WeakReference<>(mContext);
        refreshPending = false;
        // The listener callback below is empty, so preference changes have no effect on a running
        // wallpaper.
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);
        renderer = new AnimationRenderer(mContext, host, preview);
        alarmReceiver = new AlarmReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UpdateSlideshowImage");
        // The filter matches the action that scheduleAlarm broadcasts; release unregisters the
        // receiver.
        contextRef.get().registerReceiver(alarmReceiver, intentFilter);
        visible = true;
        this.host = host;

        //Refresh the Artist3 list.
        Artist3WallpaperListRetrieval.scheduleDownload(contextRef.get(),
                ArtistPreferences.getArtistQueryValue(contextRef.get(), ArtistRegistry.ArtistId.ARTIST3), null);

    }

    private void refreshPack()
    {
        if(refreshPending){
            // An alarm fired since the last refresh, so the table is asked to move to the next
            // pack, and the flag is cleared so only one advance happens per alarm.
            Artist3WallpaperAnimationPack pack = Artist3WallpaperTable.nextPack(contextRef.get(), contextRef.get().getContentResolver());
            refreshPending = false;
            renderer.setAnimationPack(pack, preview);
        }
        else
        {
            // With no alarm pending, the table decides whether to keep the current pack or move
            // on.
            Artist3WallpaperAnimationPack pack = Artist3WallpaperTable.nextPackOrCurrent(contextRef.get(), contextRef.get().getContentResolver());
            renderer.setAnimationPack(pack, preview);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        renderer.onSurfaceCreated(gl10, eglConfig);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        renderer.onSurfaceChanged(gl10, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        renderer.onDrawFrame(gl10);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Log.d(TAG, "onDoubleTap");

        renderer.onDoubleTap(event);
        Analytics.trackWallpaperDoubleTap(contextRef.get(), ArtistRegistry.ArtistId.ARTIST3);
        // Returning true marks the double tap as consumed.
        return true;
    }

    @Override
    public void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {

    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            // Packs change only on this transition to visible; an alarm that fires while the
            // wallpaper is visible just sets the flag.
            refreshPack();
        } else if (host != null) {
            // When hidden, continuous rendering is stopped through the host; this is skipped if no
            // host was given.
            host.stopContinuousRendering();
        }


        renderer.setVisible(visible);
        // Example: becoming visible at 22:15 arms the alarm about 1h45m ahead (midnight), while
        // becoming hidden at 22:15 arms it 45 minutes ahead (23:00). AlarmManager.set with the
        // same PendingIntent replaces any earlier alarm.
        scheduleAlarm(this.visible ? millisUntilMidnight() : millisUntilNextHour());

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        renderer.onSurfaceDestroyed(surfaceHolder);
    }

    @Override
    public void release() {
        renderer.release();
        // The alarm is cancelled before the receiver is unregistered, and the receiver is
        // unregistered only if one was created.
        cancelAlarm();
        if (alarmReceiver != null) {
            contextRef.get().unregisterReceiver(alarmReceiver);
        }
    }

    public static long millisUntilMidnight() {
        Calendar midnight = Calendar.getInstance();
        // Adding a day and then zeroing the time fields gives the start of tomorrow in the default
        // time zone; at 22:15 the result is 6,300,000 ms.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTimeInMillis() - System.currentTimeMillis();
    }

    public static long millisUntilNextHour() {
        Calendar nextHour = Calendar.getInstance();
        // Adding an hour and zeroing the smaller fields gives the next top of the hour; 22:15
        // yields 23:00, or 2,700,000 ms, and exactly 22:00:00.000 yields a full hour.
        nextHour.add(Calendar.HOUR_OF_DAY, 1);
        nextHour.set(Calendar.MINUTE, 0);
        nextHour.set(Calendar.SECOND, 0);
        nextHour.set(Calendar.MILLISECOND, 0);
        return nextHour.getTimeInMillis() - System.currentTimeMillis();
    }

    private void scheduleAlarm(long delay) {
        Log.d(TAG, "Setting alarm");
        // Preview instances never arm an alarm, so their refreshPending is never set by an alarm
        // from this class.
        if (!preview) {
            if (alarmIntent == null) {
                Intent i = new Intent();
                i.setAction("UpdateSlideshowImage");
                // FLAG_CANCEL_CURRENT applies only when the intent is first created; after that
                // the cached PendingIntent is reused.
                alarmIntent = PendingIntent.getBroadcast(contextRef.get().getApplicationContext(), 33, i,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }
            AlarmManager am = (AlarmManager) contextRef.get().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Date dt = new Date();
            dt.setTime(dt.getTime() + delay);
            // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
            am.set(AlarmManager.RTC_WAKEUP, dt.getTime(), alarmIntent);
        }
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) contextRef.get().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent = null;
        }
    }


    public class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matched case-insensitively against the same action string that scheduleAlarm sends.
            if (intent.getAction().equalsIgnoreCase("UpdateSlideshowImage")) {
                // Only sets the flag; the pack actually changes on the next setVisible(true).
                refreshPending = true;
                Log.d(TAG, "Alarm Fired");
            }
        }
    }

    public interface IndexListener {
        public void onIndexChanged(int index);
    }

}
