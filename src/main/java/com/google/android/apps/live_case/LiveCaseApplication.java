/*
 * Holds the app-wide analytics tracker and, at process start, retries push-notification
 * registration for each confirmed case whose registration flag is not yet set.
 */
package com.google.android.apps.live_case;

import android.app.Application;
import android.content.Context;

import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.pushnotification.PushRegisterTask;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class LiveCaseApplication extends Application {

    public static boolean initialized = false;
    private static Tracker tracker = null;

    /**
     * Lazily builds one tracker from the global_tracker configuration, and is synchronized so
     * concurrent first calls cannot create two. Automatic activity tracking is off, so screens are
     * reported only through Analytics calls. Dry run is off, so hits are actually sent.
     */
    public synchronized static Tracker getTracker(final Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        if (null == tracker) {
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAutoActivityTracking(false);
            GoogleAnalytics.getInstance(context).setDryRun(false);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        List<ArtistRegistry.ArtistId> confCases = CaseConfirmationPrefs.getConfirmedCases(this);
        for (ArtistRegistry.ArtistId artistId : confCases) {
            // Starts one PushRegisterTask for each confirmed case that lacks the flag, so a case
            // is retried on every launch while its flag stays unset.
            if (!ArtistPreferences.isPrefFlagSetWithVersionCheck(this, "pref_successfully_initialized_push_firebase", artistId)) {
                //push notifications have not been initialized successfully for this artist yet
                PushRegisterTask register = new PushRegisterTask(this, artistId, ArtistPreferences.isArtistFlagSet(this, artistId), false);
                register.execute();
            }
        }
    }
}
