/*
 * Runs GCM registration for one artist off the main thread and reports the outcome on the main
 * thread. doInBackground reuses the registration id stored in shared preferences for the current
 * app version, or fetches a new token. It then makes sure a persistent installation id exists and
 * POSTs both ids, with the receivesArtistPushes choice, to the push API. A 200 or 201 reply counts
 * as success and updates the artist's preference flags; onPostExecute then calls the optional
 * listener or, on failure, shows a toast first.
 */
package com.google.android.apps.live_case.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the application with GCM servers asynchronously.
 * <p>
 * Stores the registration ID in the app's shared preferences.
 */
public class PushRegisterTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * A callback interface for the result of the registration.
     */
    public interface RegisterCallback {

        /**
         * Both callbacks receive the receivesArtistPushes value given to the constructor, not the
         * outcome; the outcome is told by which callback runs.
         */
        public void onSuccess(boolean state);

        public void onFailure(boolean state);
    }

    private static final String TAG = "PushRegisterTask";

    private final Context context;
    private final ArtistRegistry.ArtistId artist;
    private final boolean receivesArtistPushes;
    // if we want to record the results in the preferences, even if we
    // encounter an error.
    private final boolean alwaysRecord;

    /**
     * Optional; when it is null, onPostExecute still runs and only the failure toast is seen.
     */
    private RegisterCallback listener;

    public PushRegisterTask(Context context, ArtistRegistry.ArtistId artist, boolean receivesArtistPushes, boolean alwaysRecord) {
        this.context = context;
        this.receivesArtistPushes = receivesArtistPushes;
        this.artist = artist;
        this.alwaysRecord = alwaysRecord;

    }

    public void setListener(RegisterCallback listener) {
        this.listener = listener;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is null, the app needs to register.
     *
     * @return registration ID, or null if there is no existing
     *         registration ID stored in SharedPrefs or the app version changed.
     */
    private static String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString(context.getString(R.string.pref_gcm_registration_id), null);
        // Integer.MIN_VALUE as the default means a first run, with nothing stored, reads as a
        // version change and forces registration; after an app update the stored id is ignored the
        // same way.
        int registeredVersion = prefs.getInt(context.getString(R.string.pref_app_version), Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     */
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getString(R.string.pref_gcm_registration_id), regId);
        editor.putInt(context.getString(R.string.pref_app_version), appVersion);
        // Writing the version with the id is what lets getStoredRegistrationId treat the id as
        // valid only for this build.
        editor.apply();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This versionCode is both the value stored with the id and the value it is later
            // compared against.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static void storeInstallationId(Context context, String installationId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getString(R.string.pref_installation_id), installationId);
        editor.apply();
    }

    private static String getInstallationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return  prefs.getString(context.getString(R.string.pref_installation_id), null);
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * when the MD5 algorithm is unavailable.
     */
    private static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
            // Each digest byte becomes two hex characters, so the 16-byte MD5 digest yields 32
            // characters.
            for (byte aMessageDigest : messageDigest) {
                // Masking before shifting removes the sign: byte 0xA3 widens to int 0xFFFFFFA3, &
                // 0xf0 gives 0xA0, and the shift gives 10, so 'a'; & 0x0f then gives 3, so the
                // pair is "a3".
                hexString.append(Character.forDigit((aMessageDigest & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit((aMessageDigest & 0x0f), 16));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "no md5 algorithm", e);
        }
        return null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        // A stored id is reused only if it was saved under the current app version; otherwise a
        // new token is fetched, and registerWithGcm also stores it.
        String registrationId = getStoredRegistrationId(context);
        if (registrationId == null) {
            registrationId = registerWithGcm();
        }

        if (registrationId == null) {
            Log.e(TAG, "Failed to register application with GCM");
        } else {
            // Registration is saved.
            String installationId = getInstallationId(context);
            // The id is created once and stored, so later runs send the same installation id; the
            // random UUID makes it differ even between installs with the same ANDROID_ID.
            if (installationId == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                installationId = md5(UUID.randomUUID().toString() + "@" + androidId);
                storeInstallationId(context, installationId);
            }

            // Stays 0 when sendRegistration throws, so any exception counts as failure below.
            int response = 0;
            try {
                response = sendRegistration(registrationId, installationId, artist);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_CREATED) {
                result = true;
            } else {
                result = false;
            }

            // With alwaysRecord, the preference records failures too; without it, a failure leaves
            // the previous value in place.
            if (this.alwaysRecord || result) {
                ArtistPreferences.setPrefFlag(context, artist, "pref_successfully_initialized_push_firebase", result);
            }
        }


        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // AsyncTask runs this on the main thread, which the Toast and listener calls need.
        if (result) {
            // everything was successful, update the UI of the listening task.
            if (this.listener != null) this.listener.onSuccess(receivesArtistPushes);
        } else {
            // Something failed.
            Toast.makeText(context, "Failed to turn on push notifications from " + this.artist.toString(), Toast.LENGTH_SHORT).show();
            if (this.listener != null) this.listener.onFailure(receivesArtistPushes);
        }
    }

    /**
     * Registers the application with GCM servers.
     * <p>
     * Stores the registration ID in the app's {@code SharedPreferences}.
     */
    private String registerWithGcm() {
        String id = null;
        try {
            // The project number is the sender id that the token is requested for.
            String number = context.getString(R.string.project_number);

            InstanceID instanceId = InstanceID.getInstance(context);

            id = instanceId.getToken(
                    number, "GCM");



            // Only a non-empty token is persisted. An IOException skips this and the method
            // returns null, which doInBackground treats as a failed registration.
            if (id != null && !id.isEmpty()) {
                // Persist the regID - no need to register again.
                storeRegistrationId(context, id);
            }
        } catch (IOException ex) {
            Log.e(TAG, "error registering for Google Cloud Messaging", ex);
        }

        return id;
    }

    /**
     * Sends the registration and installation IDs to the push API over HTTP
     * and returns the response code.
     */

    private int sendRegistration(String registrationId, String installationId, ArtistRegistry.ArtistId artistId) throws IOException, JSONException {
        URL url;
        HttpURLConnection conn = null;
        InputStream stream = null;
        int responseCode = 0;

        try {

            // The endpoint gets one query string, built by formatting the query_campaign resource
            // with the artist's query value.
            String pushApi = context.getString(R.string.push_api_endpoint) + "?" + String.format(context.getResources().getString(R.string.query_campaign), ArtistPreferences.getArtistQueryValue(context, artistId));
            url = new URL(pushApi);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The header name and value both come from the artist's own string resources, so each
            // artist sends its own id key and token.
            conn.addRequestProperty(ArtistRegistry.artists.get(artistId.ordinal()).getStringResource(context, "artist_website_id_key"),
                    ArtistRegistry.artists.get(artistId.ordinal()).getStringResource(context, "artist_website_id_token"));
            conn.setRequestProperty("Content-Type", "application/json");
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());


            JSONObject json = new JSONObject();
            json.put("registrationId", registrationId);
            json.put("installationId", installationId);
            // The body is a JSON object holding registrationId, installationId and
            // receivesArtistPushes.
            json.put("receivesArtistPushes", receivesArtistPushes);

            if(receivesArtistPushes) {
                Log.d(TAG, "Registering for Artist Pushes");
            }

            // Write out the parameters
            wr.writeBytes(json.toString());
            wr.flush();
            wr.close();

            // Starts the query
            conn.connect();
            responseCode = conn.getResponseCode();
            String msg = "The response code is: " + responseCode;
            Log.d(TAG, msg);

            // On 200 or 201, the artist flag takes the value of receivesArtistPushes;
            // GcmIntentService shows pushes only for artists whose flag is on.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {

                if (receivesArtistPushes) {
                    ArtistPreferences.setArtistFlag(context, artist, true);

                } else {
                    ArtistPreferences.setArtistFlag(context, artist, false);
                }
            }

            // For a status of 400 or above, HttpURLConnection throws here, so the return is not
            // reached and doInBackground sees 0.
            stream = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readStream(stream, 500);
            msg = "The response string is: " + contentAsString;
            Log.d(TAG, msg);

        } finally {

            // Only the response stream is closed here; it is null when an exception came before it
            // was opened.
            if (stream != null)
                stream.close();

        }
        return responseCode;

    }

    /**
     * Joins the response lines with no separator between them, so line breaks in the body are
     * lost.
     */
    private String readStream(InputStream stream, int maxReadSize)
            throws IOException {
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder stringBuilder = new StringBuilder();

        String stringReadLine;

        // Reads every line; maxReadSize is not applied.
        while ((stringReadLine = reader.readLine()) != null) {

            stringBuilder.append(stringReadLine);
        }

        return stringBuilder.toString();
    }

}
