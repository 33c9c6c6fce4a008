// Stand-in for Google Play services' analytics tracker (com.google.android.gms.analytics.Tracker),
// written from the app's calls (Analytics, LiveCaseApplication.getTracker). It sends nothing
// anywhere: each hit it is given is logged, with the screen name set at that time.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private String screenName;
    private boolean autoActivityTracking;

    Tracker() {
    }

    /** The name goes with every hit sent after this call. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        Log.d(TAG, "hit " + hit);
    }

    /** The stand-in tracks no activity by itself either way. */
    public void enableAutoActivityTracking(boolean enabled) {
        this.autoActivityTracking = enabled;
    }
}
