// Stand-in for Google Play services' analytics entry point (com.google.android.gms.analytics.GoogleAnalytics),
// written from the app's calls (LiveCaseApplication.getTracker). It sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean dryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configResId is the tracker's settings resource (R.xml.global_tracker); the stand-in reads
     * nothing from it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** Kept for the record only: the stand-in never sends, dry run or not. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }
}
