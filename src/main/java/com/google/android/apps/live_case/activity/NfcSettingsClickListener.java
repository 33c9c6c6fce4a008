/*
 * Dialog button handler for the NFC-disabled prompt that opens the system NFC settings screen on
 * Jelly Bean and later, and the wireless settings screen on older releases.
 */
package com.google.android.apps.live_case.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the NFC settings, or the wireless settings on older Android versions.
 */
class NfcSettingsClickListener implements DialogInterface.OnClickListener {

    final NfcBaseActivity activity;

    NfcSettingsClickListener(NfcBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Settings.ACTION_NFC_SETTINGS only exists from API 16, so earlier devices fall back to
        // the general wireless screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final Intent nfcIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
            activity.startActivity(nfcIntent);
        } else {
            final Intent wirelessIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(wirelessIntent);
        }
    }

}
