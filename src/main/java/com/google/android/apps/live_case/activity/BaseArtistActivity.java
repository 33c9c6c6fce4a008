/*
 * Activity base that turns home-screen artist requests into screen launches: the about page, the
 * wallpaper permission and onboarding flow, NFC configuration and, for one artist, keyboard setup.
 * Each callback delegates to a package-visible helper that builds the intent, passing the artist
 * as its enum ordinal under a screen-specific extra key. NFC tag handling and gatekeeper routing
 * come from the NfcBaseActivity parent.
 */
package com.google.android.apps.live_case.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.fragment.HomeFragment.HomeFragmentCallbacks;
import com.google.android.apps.live_case.utility.PermissionsUtility;

/**
 * Base Activity that routes the artist callbacks to the matching screens.
 */
public abstract class BaseArtistActivity extends NfcBaseActivity implements HomeFragmentCallbacks {
    CharSequence title;

    /**
     * Needs a toolbar view with id toolbar in the current layout, so it has to be called after
     * setContentView.
     */
    void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Starts the {@link PreferencesActivity}
     */
    protected void openPreferences(Bundle bundle) {
        startActivity(new Intent(this, PreferencesActivity.class), bundle);
    }

    /**
     * Opens the 'about the Partner' Activity for the given artist.
     */
    @Override
    public void onAboutRequested(ArtistId artistId, boolean withoutTransition) {
        startAboutPartner(artistId, null);
    }

    void startAboutPartner(ArtistId artistId, Bundle bundle) {
        final Intent intent = new Intent(this, AboutPartnerActivity.class);
        // The receiving screen must read the ordinal under this same "caseOrdinal" key; the NFC
        // screen uses a different key, "case styles".
        intent.putExtra("caseOrdinal", artistId.ordinal());
        startActivity(intent, bundle);
    }

    @Override
    public void onWallpaperRequested(ArtistId artist) {
        requestArtistPermission(artist, null);
    }

    void requestArtistPermission(ArtistId artist, Bundle bundle) {
        // Runtime permissions only exist from Android M, so older devices go straight to
        // onboarding; on M and later a missing permission is requested first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionsUtility.needsPermission(this, artist)) {
                PermissionsUtility.requestPermission(this, artist);
            } else {
                PermissionsUtility.startOnboardingForResult(this, artist);
            }
        } else {
            PermissionsUtility.startOnboardingForResult(this, artist);
        }
    }

    /**
     * Starts the {@link NfcConfigurationOptionActivity}.
     */
    @Override
    public void onNfcSettingsRequested(ArtistId artist) {
        startNfcConfiguration(artist, null);
    }

    void startNfcConfiguration(ArtistId artist, Bundle bundle) {
        final Intent intent = new Intent(this, NfcConfigurationOptionActivity.class);
        intent.putExtra("case styles", artist.ordinal());
        startActivity(intent, bundle);
    }

    @Override
    public void onKeyboardSetupRequested(ArtistId artist) {
        startKeyboardSetupIfArtist3(artist, null);
    }

    void startKeyboardSetupIfArtist3(ArtistId artist, Bundle bundle) {
        // Any other artist does nothing; for ARTIST3 the IS_FROM_ONBOARDING flag is set to false
        // before the setup screen starts, and apply writes it asynchronously.
        if (artist == ArtistId.ARTIST3) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("IS_FROM_ONBOARDING", false)
                    .apply();

            startActivity(new Intent(this, KeyboardSetupActivity.class));
        }
    }

}
