package com.google.android.apps.live_case.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.assets.ArtistAssets;

/**
 * Permission checks, permission requests and permission explanation dialogs for artists.
 */
public class PermissionsUtility {

    /**
     * Log tag for this class.
     */
    private static String tag = "PermissionsUtility";

    @SuppressWarnings("FieldCanBeLocal")
    private static String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    @SuppressWarnings("FieldCanBeLocal")
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Test if the application still needs permissions for the given artist.
     *
     * @param activity   The activity from which permission is being checked.
     * @param artistType The artist whose permissions are checked.
     * @return false for {@link ArtistId#NONE}, otherwise the result of the artist's own check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean needsPermission(Activity activity, ArtistId artistType) {
        // NONE reports false, so callers ask for no permissions rather than indexing the
        // registry.
        if (artistType == ArtistId.NONE) {
            return false;
        }

        // Each artist decides which permissions it needs; the list is indexed by ArtistId ordinal.
        return ArtistRegistry.artists.get(artistType.ordinal()).needsPermissions(activity);
    }

    /**
     * Request permissions required for the given artist.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(Activity activity, ArtistId artistType) {
        // There is no NONE check here, unlike needsPermission; the artist itself chooses what to
        // request.
        ArtistRegistry.artists.get(artistType.ordinal()).requestPermissions(activity);
    }

    /**
     * Show definition of storage permissions dialog.
     */
    public static void showStoragePermissionDialog(final Activity activity, ArtistId artistType) {
        // The dialog cannot be cancelled, so the user must pick one: Allow requests the artist's
        // permissions, Dismiss goes straight to the wallpaper preview.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Setting Dialog Title
        alertDialog.setTitle("Storage Permissions");

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_storage_permission, null, false);
        alertDialog.setView(dialogView);

        // Setting Cancelable
        alertDialog.setCancelable(false);

        // Setting Allow Button
        alertDialog.setPositiveButton(R.string.permissions_alert_dialog_allow,
                new StoragePermissionAllowListener(activity, artistType));

        // Setting Dismiss Button
        alertDialog.setNegativeButton(R.string.permissions_alert_dialog_dismiss,
                new StoragePermissionDismissListener(activity, artistType));

        alertDialog.show();
    }

    /**
     * Show definition of location permissions dialog.
     */
    public static void showLocationPermissionDialog(final Activity activity, ArtistId artistType) {
        // Same flow as the storage dialog, with the location title and layout.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Setting Dialog Title
        alertDialog.setTitle(activity.getString(R.string.location_permission_title));

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_location_permission, null, false);
        alertDialog.setView(dialogView);

        // Setting Cancelable
        alertDialog.setCancelable(false);

        // Setting Allow Button
        alertDialog.setPositiveButton(R.string.permissions_alert_dialog_allow,
                new LocationPermissionAllowListener(activity, artistType));

        // Setting Dismiss Button
        alertDialog.setNegativeButton(R.string.permissions_alert_dialog_dismiss,
                new LocationPermissionDismissListener(activity, artistType));

        alertDialog.show();
    }

    /**
     * Show definition of location and storage permissions dialog.
     */
    public static void showLocationStoragePermissionDialog(final Activity activity, ArtistId artistType) {
        // Same flow, with a layout covering both location and storage.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Setting Dialog Title
        alertDialog.setTitle("Permissions");

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_location_storage_permission, null, false);
        alertDialog.setView(dialogView);

        // Setting Cancelable
        alertDialog.setCancelable(false);

        // Setting Allow Button
        alertDialog.setPositiveButton(R.string.permissions_alert_dialog_allow,
                new LocationStoragePermissionAllowListener(activity, artistType));

        // Setting Dismiss Button
        alertDialog.setNegativeButton(R.string.permissions_alert_dialog_dismiss,
                new LocationStoragePermissionDismissListener(activity, artistType));

        alertDialog.show();
    }

    /**
     * Launches an activity to display the selected artist's wallpaper.
     */
    public static void startOnboardingPreview(final Activity activity, ArtistId artistType) {
        Log.d(tag, "startOnboardingPreviewIntent called");
        // Previews wallpaper index 0 of the artist; result code 55555 must match the handler and
        // stays distinct from onboarding's 5555.
        ArtistAssets.getWallpaper(artistType.ordinal(), 0).showSettings(activity, 55555);
    }

    /**
     * Start onboarding for the given artist, expecting a result.
     *
     * @param activity   Currently active activity
     * @param artistType Artist for whom we want to show onboarding
     */
    public static void startOnboardingForResult(Activity activity, ArtistId artistType) {
        final Intent onboardingIntent = WallpaperUtils.buildChangeWallpaperIntent(activity, artistType);
        // Request code 5555 identifies the onboarding result in onActivityResult.
        activity.startActivityForResult(onboardingIntent, 5555);
    }

}
