/*
 * Builds one Volley RequestQueue on first use and hands that same queue to every caller. All
 * network requests of the app therefore share its cache and worker threads.
 */
package com.google.android.apps.live_case.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app, created on first use from the application
 * context so that no activity is kept alive by it.
 */
public class VolleyHelper {

    private static VolleyHelper instance;

    private final RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads making the first call cannot each build a queue. The
     * context passed on later calls is ignored.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
