// Stand-in for Google Play services' instance ID (com.google.android.gms.iid.InstanceID), written
// from the app's calls (PushRegisterTask.registerWithGcm). No server is asked: the token is made
// once per install, kept in the app's own preferences file and given back on every call.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final Object LOCK = new Object();
    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    /** The token lives in the preferences, so each call may give a new wrapper. */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /** authorizedEntity (the sender ID) and scope do not change the token. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        synchronized (LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
