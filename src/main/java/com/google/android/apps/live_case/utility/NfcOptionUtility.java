/*
 * Builds the menu of actions a user can bind to an NFC tap, reads the action saved for an artist
 * through ArtistPreferences, and either performs it or describes it for display. handleAction and
 * getActionLabel both match the saved string case-insensitively against the nfc_action_type_*
 * resources and hand any unmatched string to ArtistRegistry. Each performing helper vibrates
 * first, then starts an intent or flips a device setting, and records the choice with Analytics.
 * The class keeps no state of its own; everything comes from preferences, resources and system
 * services.
 */
package com.google.android.apps.live_case.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.FlashlightController;
import com.google.android.apps.live_case.helpers.FlashlightController2;

import java.util.ArrayList;
import java.util.List;

public class NfcOptionUtility {

    /**
     * Pairs the text and drawable resource that getActionLabel returns; artist-specific labels
     * come back from ArtistRegistry.findNfcAction in this same shape.
     */
    public static class ActionLabel {
        public final String label;
        public final int iconRes;

        public ActionLabel(String newLabel, int newIconRes) {
            this.label = newLabel;
            this.iconRes = newIconRes;
        }
    }

    /**
     * Get the list of NFC actions for this artist.
     *
     * @param context The context in which to build the list.
     * @param artistId The artist.
     * @return List of {@link AppAction} objects.
     */
    public static List<AppAction> buildActionList(Context context, ArtistRegistry.ArtistId artistId) {
        // Both preferences are read up front, but the app name is only shown when the saved action
        // is the app type.
        String savedAction = ArtistPreferences.getNfcAction(context, artistId);
        String appName = ArtistPreferences.getAppToLaunchName(context, artistId);

        String appLabel = context.getString(R.string.nfc_launch_app_title);
        if ((savedAction != null) &&
                (savedAction.equalsIgnoreCase(context.getString(R.string.nfc_action_type_app)))) {
            // Appends the chosen app to the title, e.g. title T and saved name N give "T : N", so
            // the list shows which app is currently bound.
            appLabel = context.getString(R.string.nfc_launch_app_title) + " : "
                    + appName;
        }

        // Each entry is given the same nfc_action_type_* resource that handleAction compares the
        // saved string with, and the analytics label that the matching helper records when it
        // runs.
        List<AppAction> nfcAppActions = new ArrayList<AppAction>();
        AppAction cameraAppAction = new AppAction(
                context.getString(R.string.nfc_open_camera_title), null,
                R.drawable.nfc_camera_icon,
                R.string.nfc_action_type_camera,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.nfc_action_message_camera),
                R.string.analytics_label_nfc_choice_camera);

        AppAction wifiAppAction = new AppAction(
                context.getString(R.string.nfc_wifi_title), null, R.drawable.nfc_wifi_icon,
                R.string.nfc_action_type_wifi,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.nfc_action_message_wifi),
                R.string.analytics_label_nfc_choice_toggle_wifi);

        // Only this entry uses APP_ACTION_TYPE; its title is the appLabel built above.
        AppAction appToLaunchAppAction = new AppAction(
                appLabel, null, R.drawable.nfc_app_icon,
                R.string.nfc_action_type_app,
                AppAction.ActionType.APP_ACTION_TYPE,
                context.getString(R.string.nfc_action_message_app),
                R.string.analytics_label_nfc_choice_launch_an_app);

        AppAction flashlightAppAction = new AppAction(
                context.getString(R.string.nfc_toggle_flashlight_title), null,
                R.drawable.nfc_flashlight_icon,
                R.string.nfc_action_type_flashlight,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.nfc_action_message_flashlight),
                R.string.analytics_label_nfc_choice_toggle_flashlight);

        AppAction disabledAppAction = new AppAction(
                context.getString(R.string.nfc_launch_disabled_title), null,
                R.drawable.nfc_disabled_icon,
                R.string.nfc_action_type_disabled,
                AppAction.ActionType.STANDARD_TYPE,
                context.getString(R.string.nfc_action_message_disabled),
                R.string.analytics_label_nfc_choice_disabled);

        // Order that the actions appear in the preference list.
        nfcAppActions.add(cameraAppAction);
        // Sky map and Earth actions can be run by handleAction but are not offered in this list.
        nfcAppActions.add(wifiAppAction);
        nfcAppActions.add(appToLaunchAppAction);
        nfcAppActions.add(flashlightAppAction);
        nfcAppActions.add(disabledAppAction);
        // A new list is built on every call, so callers may change it freely.
        return nfcAppActions;
    }

    /**
     * Get the list of NFC actions for this artifact.
     *
     * @param context  The context in which to build the list.
     * @param artistId The artifact type that NFC actions will be returned for.
     * @return List of {@link AppAction} objects.
     */
    public static List<AppAction> getActions(Context context,
                                             ArtistId artistId) {
        // NONE is handled before the registry lookup and yields a one-item list holding a
        // default-constructed AppAction, so callers get a non-empty list for it.
        if (artistId == ArtistId.NONE) {
            List<AppAction> actions = new ArrayList<>(1);
            actions.add(new AppAction());
            return actions;
        }

        // The registry list is indexed by enum ordinal, so its order must match the ArtistId
        // declaration order; e.g. the artist declared third is read from index 2.
        return ArtistRegistry.artists.get(artistId.ordinal()).getChoices(context);
    }

    /**
     * Vibrate the phone for 500 milli-seconds.
     */
    public static void vibrate(Context context) {
        // A null service is skipped, so callers need not guard against devices without a vibrator.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(500);
        }
    }

    /**
     * Launch built in camera or launch camera app.
     */
    private static void launchCamera(Context context) {
        // Vibrates before launching so the tap gets feedback even if no camera app opens.
        vibrate(context);
        // Tries one fixed camera package first; a null intent means that package is not installed
        // or has no launcher activity.
        Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage("com.google.android.GoogleCamera");
        if (launchIntent == null) {
            // The fallback asks any app that handles image capture to open.
            launchIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // NEW_TASK is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context requires it.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } catch (Exception e) {
                Log.i("NfcOptionUtility", "Unable to launch camera: " + e);
            }
        } else {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
        }
        // Recorded whichever branch ran, including a fallback that failed and was only logged.
        Analytics.trackNfcChoiceUsed(context, R.string.analytics_label_nfc_choice_camera);
    }

    /**
     * Launch app or show App Store if app is not installed.
     */
    private static void launchApp(Context context, String packageName, int analyticsResId) {
        vibrate(context);

        // A null intent means the package has no launchable activity on this device, which sends
        // the user to its store listing instead.
        Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage(packageName);

        // Check to see if app is installed.
        if (launchIntent == null) {
            // Not Installed - Open Google Play store.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse("market://details?id=" + packageName));
            try {
                // ActivityNotFoundException here means nothing handles market links, so the same
                // ACTION_VIEW intent is retargeted to the web listing.
                context.startActivity(it);
            } catch (ActivityNotFoundException e) {
                // ERROR: No Google Play Store installed. Open Browser to Google Play Web address.
                it.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                context.startActivity(it);
            }
        } else {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
        }
        // A negative id is the caller's sentinel for a user-chosen app: handleAction passes -1 for
        // that case and its own label for sky map, so -1 becomes
        // analytics_label_nfc_choice_launch_an_app.
        if (analyticsResId < 0) {
            analyticsResId = R.string.analytics_label_nfc_choice_launch_an_app;
        }
        Analytics.trackNfcChoiceUsed(context, analyticsResId);
    }

    /**
     * Toggle the state of the WiFi.
     */
    private static void toggleWifi(Context context) {
        vibrate(context);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // ENABLING counts as on, so a tap while Wi-Fi is still turning on switches it off;
        // DISABLING, DISABLED and UNKNOWN all lead to enabling.
        if ((wifiState == WifiManager.WIFI_STATE_ENABLING) ||
                (wifiState == WifiManager.WIFI_STATE_ENABLED)) {
            wifiManager.setWifiEnabled(false);
        } else {
            wifiManager.setWifiEnabled(true);
        }
        Analytics.trackNfcChoiceUsed(context, R.string.analytics_label_nfc_choice_toggle_wifi);
    }

    /**
     * Toggle the state of the Flashlight.
     */
    public static void toggleFlashlight(Activity activity) {
        // Unlike the other helpers this one is public and takes an Activity, which is passed to
        // FlashlightController2.getInstance.
        vibrate(activity);

        // API 23 and later use FlashlightController2 built from the activity; older versions use
        // FlashlightController obtained without any context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FlashlightController2 flashlightController2 = FlashlightController2.getInstance(activity);
            flashlightController2.toggle();
        } else {
            FlashlightController.getInstance().toggle();
        }
        Analytics.trackNfcChoiceUsed(activity, R.string.analytics_label_nfc_choice_toggle_flashlight);
    }

    /**
     * Launch Google Earth app.
     */
    private static void openEarth(Context context) {
        vibrate(context);

        // Recorded before the launch, unlike the other helpers, so the choice counts even when
        // only the store page opens.
        Analytics.trackNfcChoiceUsed(context, R.string.analytics_label_nfc_choice_earth);

        // The package name comes from resources; a null launch intent sends the user straight to
        // the web store listing, without the market link attempt that launchApp makes.
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getString(R.string.earth_package));

        // Check to see if app is installed.
        if (launchIntent != null) {
            // Use last known GPS location to update map coordinates.
            LocationManager locationManager =
                    (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Stays null when the service, the permission or a GPS fix is missing; the app then
            // opens without a location.
            Location lastKnownLocation = null;
            if (locationManager != null) {
                // From API 23 location is a runtime permission, so it is checked before the call;
                // earlier versions grant it at install time and read the location directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Only the GPS provider is queried; a fix cached by another provider is
                        // not used.
                        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    } else {
                        // Do not check lastKnownLocation as we don't have location permissions yet.
                        Log.d("NfcOptionUtility", "lastKnownLocation not changed, location permissions missing");
                    }
                } else {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (lastKnownLocation != null) {
                // Passes the last fix as a geo URI, e.g. latitude 10.5 and longitude -20.25 give
                // geo:10.5,-20.25.
                launchIntent.setData(Uri.parse("geo:" + lastKnownLocation.getLatitude() + ","
                        + lastKnownLocation.getLongitude()));
            }
            try {
                context.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                // ERROR: Detected Google Earth, but it failed to launch.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                        + context.getString(R.string.earth_package)));
                context.startActivity(it);
            }
        } else {
            // Not Installed - Open Google Play store.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                    + context.getString(R.string.earth_package)));
            context.startActivity(it);
        }
    }

    /**
     * Based on preferences, launch the chosen action.
     */
    public static void handleAction(Activity activity, ArtistRegistry.ArtistId artistId) {
        // When no action is stored the method does nothing at all, not even analytics.
        String action = ArtistPreferences.getNfcAction(activity, artistId);
        if (action != null) {
            // Each comparison loads the resource string and ignores case, so stored values
            // differing only in case pick the same branch; the first match in this chain wins.
            if (action.equalsIgnoreCase(activity.getString(R.string.nfc_action_type_app))) {
                // Passing -1 makes launchApp record the generic launch-an-app analytics label.
                launchApp(activity,
                        ArtistPreferences.getAppToLaunch(activity, artistId), -1);
            } else if (action.equalsIgnoreCase(activity.getString(R.string.nfc_action_type_camera))) {
                launchCamera(activity);
            } else if (action.equalsIgnoreCase(activity.getString(R.string.nfc_action_type_wifi))) {
                toggleWifi(activity);
            } else if (action.equalsIgnoreCase(activity.getString(R.string.nfc_action_type_flashlight))) {
                toggleFlashlight(activity);
            } else if (action.equalsIgnoreCase(activity.getString(R.string.nfc_action_type_skymaps))) {
                // Sky map reuses launchApp with a package from resources and its own analytics
                // label instead of the default.
                launchApp(activity,
                        activity.getString(R.string.skymap_package),
                        R.string.analytics_label_nfc_choice_skymaps);
            } else if (action.equalsIgnoreCase(activity.getString(R.string.nfc_action_type_earth))) {
                openEarth(activity);
            } else if (action.equalsIgnoreCase(activity.getString(R.string.nfc_action_type_disabled))) {
                // Disabled is still tracked so the tap shows in analytics, though no action runs.
                Analytics.trackNfcChoiceUsed(activity, R.string.analytics_label_nfc_choice_disabled);
                // don't do anything.
            } else {
                // This was possibly an artist-specific action.
                ArtistRegistry.dispatchAction(action, activity);
            }
        }
    }

    /**
     * Get the action name to show the user.
     *
     * @return The text string and image resource id to map to the current action.
     */
    public static ActionLabel getActionLabel(Context context,
                                             ArtistId artistId) {
        // Starts from the not-configured text and logo icon, which are what remain when no action
        // is stored.
        String action = ArtistPreferences.getNfcAction(context, artistId);
        String elementLabel = context.getString(R.string.nfc_not_configured);
        int iconResId = R.drawable.nfc_ic_btnlogo;
        ActionLabel artistActionLabel;

        if (action != null) {
            // Found current action.
            if (action.equalsIgnoreCase(context.getString(R.string.nfc_action_type_app))) {
                // nfc_current_action_label is a format string with one slot; each built-in branch
                // fills it with that action's display text.
                String actionAppLabel = ArtistPreferences.getAppToLaunchName(context, artistId);
                elementLabel = String.format(context.getString(R.string.nfc_current_action_label),
                        actionAppLabel);
                iconResId = R.drawable.nfc_ic_apps_unselected;
                artistActionLabel = null;
            } else if (action.equalsIgnoreCase(context.getString(R.string.nfc_action_type_wifi))) {
                elementLabel = String.format(context.getString(R.string.nfc_current_action_label),
                        context.getString(R.string.nfc_current_action_toggle_wifi));
                iconResId = R.drawable.nfc_ic_wifi_unselected;
                artistActionLabel = null;
            } else if (action.equalsIgnoreCase(context.getString(R.string.nfc_action_type_earth))) {
                elementLabel = String.format(context.getString(R.string.nfc_current_action_label),
                        context.getString(R.string.nfc_current_action_launch_google_earth));
                // Earth and sky map share the starmaps icon.
                iconResId = R.drawable.nfc_ic_starmaps_unselected;
                artistActionLabel = null;
            } else if (action.equalsIgnoreCase(context.getString(R.string.nfc_action_type_skymaps))) {
                elementLabel = String.format(context.getString(R.string.nfc_current_action_label),
                        context.getString(R.string.nfc_current_action_launch_sky_map));
                iconResId = R.drawable.nfc_ic_starmaps_unselected;
                artistActionLabel = null;
            } else if (action.equalsIgnoreCase(context.getString(R.string.nfc_action_type_camera))) {
                elementLabel = String.format(context.getString(R.string.nfc_current_action_label),
                        context.getString(R.string.nfc_current_action_launch_camera));
                iconResId = R.drawable.nfc_ic_camera_unselected;
                artistActionLabel = null;
            } else if (action.equalsIgnoreCase(context.getString(R.string.nfc_action_type_flashlight))) {
                elementLabel = String.format(context.getString(R.string.nfc_current_action_label),
                        context.getString(R.string.nfc_current_action_toggle_flashlight));
                iconResId = R.drawable.nfc_ic_flashlight_unselected;
                artistActionLabel = null;
            } else {
                // If none of the above, it's probably an artist-specific action.
                artistActionLabel = ArtistRegistry.findNfcAction(action, context);
            }
        } else {
            artistActionLabel = null;
        }

        // A null here covers three cases: no stored action, a built-in match, or an action
        // ArtistRegistry.findNfcAction did not recognise; the disabled type has no branch above,
        // so it gets whatever findNfcAction returns. Each case gets the text and icon set above,
        // e.g. no stored action yields the not-configured text with the logo icon.
        if (artistActionLabel == null) {
            artistActionLabel = new ActionLabel(elementLabel, iconResId);
        }
        return artistActionLabel;
    }

}
