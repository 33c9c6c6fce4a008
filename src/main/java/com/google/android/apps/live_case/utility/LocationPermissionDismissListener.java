/*
 * Negative-button handler for the location permission dialog: declining requests nothing and
 * instead starts the onboarding preview for the stored artist through
 * PermissionsUtility.startOnboardingPreview, using the activity kept at construction.
 */
package com.google.android.apps.live_case.utility;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;

final class LocationPermissionDismissListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final ArtistId artistType;

    LocationPermissionDismissListener(Activity activity, ArtistId artistType) {
        this.activity = activity;
        this.artistType = artistType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionsUtility.startOnboardingPreview(activity, artistType);
    }
}
