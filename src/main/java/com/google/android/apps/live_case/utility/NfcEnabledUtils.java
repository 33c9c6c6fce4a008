/*
 * getDefaultAdapter gives null where there is no NFC hardware. The null check makes that case read
 * as disabled instead of throwing.
 */
package com.google.android.apps.live_case.utility;

import android.content.Context;
import android.nfc.NfcAdapter;

public class NfcEnabledUtils {

    /**
     * True only when the phone has an NFC adapter and it is turned on.
     */
    public static boolean isNfcEnabled(Context context) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }
}
