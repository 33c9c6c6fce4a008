/*
 * Positive-button handler of the combined location and storage dialog; it behaves like the other
 * allow listeners and passes its stored activity and artist to
 * PermissionsUtility.requestPermission, which lets the artist request what it needs.
 */
package com.google.android.apps.live_case.utility;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;

final class LocationStoragePermissionAllowListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final ArtistId artistType;

    LocationStoragePermissionAllowListener(Activity activity, ArtistId artistType) {
        this.activity = activity;
        this.artistType = artistType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionsUtility.requestPermission(activity, artistType);
    }
}
