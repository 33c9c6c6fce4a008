/*
 * Redirects each received push intent to GcmIntentService in this package and keeps the device
 * awake while the service runs.
 */
package com.google.android.apps.live_case.pushnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a push message and hands the intent on to {@link GcmIntentService}, holding a wake lock
 * until the service calls {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the component on the received intent makes it explicit, so the service gets the
        // push's extras unchanged.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
