/*
 * Handles a GCM message delivered through GcmBroadcastReceiver and releases that receiver's wake
 * lock at the end. A data message carrying refreshDayImages only sets a preference flag. Other
 * data messages supply text, icon and artist keys, and a notification is shown when the artist key
 * matches a confirmed case whose artist flag is set. Deleted and send-error types are ignored.
 */
package com.google.android.apps.live_case.pushnotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.activity.HomeActivity;
import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

/**
 * This {@link IntentService} does the actual handling of the GCM message.
 * When the work is finished, it calls {@code completeWakefulIntent()} on
 * {@link GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread, one intent at a time, so the work below stays
        // off the main thread.
        final Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    break;

                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    break;

                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    // A refresh message only sets the preference that asks for a day-image
                    // download and then stops; none of its other keys are read.
                    if (extras.containsKey("refreshDayImages")) {
                        Log.d(TAG, "REFRESH DAY IMAGES");

                        // this sets the shared prefs flag to trigger download
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(getString(R.string.skrillex_day_image_download_key), true);
                        editor.apply();

                        break;
                    }

                    // key1 is the notification body, key2 names the large icon and key3 is
                    // compared with each artist's artist_query_value resource.
                    String messageText = extras.getString("key1");
                    String iconName = extras.getString("key2");
                    String artistQueryValue = extras.getString("key3");
                    final int iconResId;
                    // Maps the icon name to a drawable. For example, logo-globe and logo_globe
                    // give the same icon, while null, empty, no-icon or any unknown name give -1,
                    // which later means no large icon.
                    if (iconName != null && !iconName.isEmpty()  && !iconName.equals("no-icon")) {
                        if (iconName.equals("logo-globe") || iconName.equals("logo_globe")) {
                            iconResId = R.drawable.ic_notification_skrillex;
                        } else if (iconName.equals("logo_koons_gazingball") || iconName.equals("logo-koons-gazingball")) {
                            iconResId = R.drawable.ic_notification_jeffkoons;
                        } else if (iconName.equals("logo_jeremy_scott")) {
                            iconResId = R.drawable.ic_notification_js;
                        } else {
                            iconResId = -1;
                        }
                    } else {
                        iconResId = -1;
                    }

                    if (messageText != null) {

                        // For each confirmed case, the inner loop looks for the artist whose query
                        // value equals key3 and whose id is that case. The break only leaves the
                        // inner loop, so the outer loop still visits the remaining cases.
                        for (ArtistRegistry.ArtistId artistId : CaseConfirmationPrefs.getConfirmedCases(this)) {
                            for (Artist artist : ArtistRegistry.artists) {
                                String artistQueryValueResource = artist.getStringResource(this, "artist_query_value");
                                if (artistQueryValueResource.equals(artistQueryValue) && artist.getId().equals(artistId)) {

                                    // continue with the push.
                                    boolean artistEnabled = ArtistPreferences.isArtistFlagSet(getApplicationContext(), artist.getId());
                                    // The per-artist flag that PushRegisterTask sets after a
                                    // successful registration must be on; otherwise the message is
                                    // dropped without a notification.
                                    if (artistEnabled) {

                                        showNotification(messageText, iconResId, artistQueryValueResource, true);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Builds and posts a notification with the app name as title and the body as both short and
     * expanded text. Tapping it opens HomeActivity with extras asking for the artist page for
     * artistQueryValue.
     */
    private void showNotification(String push_notification_body, int iconResId, String artistQueryValue, boolean launchArtistPage) {


        // Get a reference to the NotificationManager:
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Stays null when launchArtistPage is false, so the notification then has no tap action.
        PendingIntent pendingIntent = null;

        if (launchArtistPage) {
            // Below, the current time in milliseconds cast to int serves as the request code, so
            // separate notifications get separate PendingIntents instead of FLAG_UPDATE_CURRENT
            // overwriting the extras of one shared intent.
            Intent launchArtist = new Intent(this, HomeActivity.class);
            launchArtist.putExtra(getString(R.string.extra_launch_artist_page), true);
            launchArtist.putExtra(getString(R.string.extra_artist_query), artistQueryValue);
            launchArtist.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Use a unique integer request code since this needs to be a different intent
            pendingIntent = PendingIntent.getActivity(this, (int) new Date().getTime(), launchArtist, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // Build the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.nfc_ic_logo_white)  // small icon
                .setColor(getResources().getColor(R.color.blue_primary))  // color
                                .setContentTitle(getString(R.string.app_name))  // title
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(push_notification_body))  // big text style
                                .setContentText(push_notification_body)  // text
                                .setContentIntent(pendingIntent) // content intent
                                .setAutoCancel(true);
        // The -1 from the icon mapping fails this test, leaving only the small icon.
        if (iconResId > 0) {
            // override the large icon with the appropriate Artist icon logo.
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconResId));
        }
        
        mBuilder.setContentIntent(pendingIntent);

        // The fixed id 1 means each new notification replaces the one posted before it.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
