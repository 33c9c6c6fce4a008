/*
 * Reads an artist code from an NFC tag and routes the user to the gatekeeper dialog, onboarding,
 * or the artist's NFC action. onCreate sets up foreground dispatch, then either reads the tag that
 * launched it or routes by stored artist state; onResume and onPause toggle dispatch so tags seen
 * while visible arrive in onNewIntent. Both paths feed handleIntent, whose matched artist in
 * selectedCase is later used by dismissGatekeeper and onFinished.
 */
package com.google.android.apps.live_case.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.fragment.GatekeeperFragment;
import com.google.android.apps.live_case.fragment.GatekeeperFragment.OnFinishedListener;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.FlowPreferences;
import com.google.android.apps.live_case.utility.NfcEnabledUtils;
import com.google.android.apps.live_case.utility.NfcOptionUtility;
import com.google.android.apps.live_case.utility.WallpaperUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Handles NFC events and routes the user to the gatekeeper or the onboarding.
 */
public abstract class NfcBaseActivity extends android.support.v7.app.AppCompatActivity implements OnFinishedListener {

    private final static String TAG = NfcBaseActivity.class.getSimpleName();

    /**
     * Set true whenever this class shows the gatekeeper or launches onboarding; nothing here
     * clears it.
     */
    boolean navigated = false;

    private NfcAdapter nfcAdapter;

    private IntentFilter[] intentFilters;

    private String[][] techLists;

    private PendingIntent pendingIntent;

    /**
     * Artist matched by a tag; it is only ever assigned, never cleared, so a later tag that
     * matches nothing keeps the earlier artist.
     */
    private ArtistId selectedCase = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean fromNFCIntent = false;
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // configure a pending intent, so NFC dispatches to the current activity
        // without creating a new instance.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Intent filters for NFC
        IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndefFilter.addDataType(getString(R.string.nfc_mime_type));
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("Failed to add foreground dispatch IntentFilter", e);
        }

        intentFilters = new IntentFilter[] {ndefFilter,};

        // Tech list to filter against
        techLists = new String[][] {
                new String[] {
                        NfcF.class.getName()
                }
        };

        // Only read the chip if the activity was started by an NDEF discovery
        if (getIntent().getAction() != null
                && getIntent().getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            fromNFCIntent = true;
        }

        // Also check we aren't coming from history
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // Relaunching from recents replays the old NFC intent, so it must not count as a fresh
            // tap.
            fromNFCIntent = false;
        }

        final boolean anyArtistAvailable = WallpaperUtils.isAnyArtistAvailable(this);

        final ArtistId firstNotOnboarded = ArtistPreferences.getFirstArtistNotOnboarded(this);
        Intent intent = getIntent();
        // Routing order: no NFC launch and no artist available shows the gatekeeper; an NFC launch
        // reads the tag; otherwise the first artist still needing onboarding is sent there unless
        // the intent carries a setupNFC extra. When none applies the activity just stays.
        if (!fromNFCIntent && !anyArtistAvailable) {
            showGatekeeper();
        } else if (fromNFCIntent) { // When in NFC mode
            try {
                // doFinish false makes handleIntent finish this activity after running the
                // artist's NFC action.
                handleIntent(getIntent(), false);
            } catch (NfcReadException e) {
                Toast.makeText(NfcBaseActivity.this, "Failed to read chip", Toast.LENGTH_SHORT)
                        .show();
                Log.e(TAG, "Failed to read artist from chip", e);
            }
        } else if (!firstNotOnboarded.equals(ArtistId.NONE) && !intent.hasExtra(
                "setupNFC")) { // When in non-NFC mode
            launchOnboarding(firstNotOnboarded);
        }
    }

    /**
     * Enable foreground dispatch when resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The pending intent is single-top, so while resumed a tag goes to onNewIntent on this
        // instance instead of starting a new one; onPause turns dispatch off again.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
    }

    /**
     * Disable foreground dispatch when paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Handles new Intents
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Make sure we're reading a tag
        if (intent == null || intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) == null) {
            return;
        }

        try {
            handleIntent(intent, true);
        } catch (NfcReadException e) {
            Log.e(TAG, "Failed to read chip", e);
        }
    }

    /**
     * Turns the tag payload into a short artist code, marks the matching artist's case confirmed,
     * then routes: a newly confirmed case goes to the gatekeeper's last page or onboarding, an
     * artist still needing onboarding goes there, an unmatched tag may show the gatekeeper, and
     * otherwise the artist's NFC action runs.
     */
    private void handleIntent(Intent intent, boolean doFinish) throws NfcReadException {
        String payload;
        // Read a text record from the tag, falling back to the first NDEF message.
        try {
            payload = readTextRecord(intent);
        } catch (UnsupportedEncodingException e) {
            throw new NfcReadException();
        }

        // No Text record on the tag: fall back to the raw bytes of the first record of the first
        // message in the intent.
        if (payload == null) {
            payload = readNdefMessage(intent);
        }
        // Map the payload to an artist code
        if (payload != null && payload.length() > 3) {
            // Long payloads of the form code|caseId become "3" when code is "3" or "2" or caseId
            // equals the ARTIST3 extension string; e.g. "2|x" gives code "2", caseId "x", payload
            // "3". Any other long payload passes through unchanged.
            if (payload.contains("|")) {
                String caseId = payload.substring(payload.indexOf("|") + 1).trim();
                String artistCode =
                        payload.substring(0, payload.indexOf("|")).replace("|", "").trim();
                if (artistCode.equalsIgnoreCase("3")) {
                    payload = "3";
                } else if (caseId.equalsIgnoreCase(
                        getString(R.string.artist3_case_id_extension))) {
                    payload = "3";
                } else if (artistCode.equalsIgnoreCase("2")) {
                    payload = "3";
                }
            }
        } else {
            // Payloads of three characters or fewer lose all spaces; blank or "en" becomes "2" and
            // "0" becomes "1", so " 0 " ends as "1".
            if (payload != null) {
                payload = payload.replace(" ", "");
                if (payload.isEmpty()) {
                    payload = "2";
                }
            }

            if (payload != null) {
                if (payload.isEmpty() || payload.equalsIgnoreCase("en")) {
                    payload = "2";
                } else if (payload.equalsIgnoreCase("0")) {
                    payload = "1";
                }
            }
        }

        boolean bStyleChanged = false;
        if (payload != null) {

            // Each artist whose stored NFC payload equals the code is selected, so with several
            // matches the last in enum order wins. Only an artist's first confirmation sends the
            // broadcast and flags a style change.
            for (ArtistId artist : ArtistId.values()) {
                if (payload.equals(ArtistPreferences.getNfcPayload(this, artist))) {
                    if (!CaseConfirmationPrefs.isConfirmed(this, artist)) {
                        CaseConfirmationPrefs.markConfirmed(this, artist);
                        // A running wallpaper of the artist leaves its unconfirmed scene.
                        sendBroadcast(new Intent(ArtistRegistry.artists.get(artist.ordinal())
                                .getActionPrefix() + " " + R.string.nfc_case_confirmed));
                        bStyleChanged = true;
                    }
                    selectedCase = artist;
                    FlowPreferences.setFirstTimeFlowFinished(this);
                }
            }
        }

        boolean noCaseSelected = selectedCase == null;

        FlowPreferences.setAppInitialisedFromNfc(this);
        ArtistId appFirstArtistNotOnboarded = ArtistPreferences
                .getFirstArtistNotOnboarded(this);
        if (bStyleChanged) {
            // An open gatekeeper advances to its last page instead of being dismissed; with none
            // open, onboarding for the newly confirmed artist starts directly.
            if (getSupportFragmentManager().findFragmentByTag("GATEKEEPER") != null) {
                final GatekeeperFragment fragment =
                        (GatekeeperFragment) getSupportFragmentManager().findFragmentByTag("GATEKEEPER");
                fragment.showLastPage();
            } else {
                dismissGatekeeper();
                launchOnboarding(selectedCase);
            }
        } else if (!appFirstArtistNotOnboarded.equals(ArtistId.NONE)) {
            launchOnboarding(appFirstArtistNotOnboarded);
        } else if (noCaseSelected) {
            // An unmatched tag shows the gatekeeper only when no artist is available and there are
            // not several artists, and never stacks a second one.
            if (ArtistPreferences.getFirstAvailableArtist(this) == ArtistId.NONE &&
                    ! ArtistPreferences.hasMultipleArtists(this)) {
                if (getSupportFragmentManager().findFragmentByTag("GATEKEEPER") == null) {
                    showGatekeeper();
                }
            }
        } else {
            // Reached when no new confirmation happened, every artist is onboarded and
            // selectedCase is set.
            dismissGatekeeper();

            NfcOptionUtility.handleAction(this, selectedCase);
            if (!doFinish) {
                finish();
            }
        }
    }

    /**
     * Returns the text of the first well-known Text record in the tag's cached NDEF message, or
     * null when the intent has no tag or no such record.
     */
    private String readTextRecord(Intent intent) throws UnsupportedEncodingException {

        Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (nfcTag != null) {
            Ndef ndef = Ndef.get(nfcTag);
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            NdefRecord[] records = ndefMessage.getRecords();
            for (NdefRecord ndefRecord : records) {
                if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays
                        .equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                    return decodeTextRecord(ndefRecord);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Splits a Text record payload per the NFC Forum layout: status byte, language code, then
     * text, with bit 7 choosing UTF-16 over UTF-8. E.g. status 0x02 means UTF-8 with a 2-byte
     * language code, so the text starts at index 3.
     */
    private String decodeTextRecord(NdefRecord record) throws UnsupportedEncodingException {
        final byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0) {
            throw new UnsupportedEncodingException("Text record without status byte");
        }
        final String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

        // The low six bits of the status byte hold the language code length
        final int languageCodeLength = payload[0] & 0x3F;
        // A declared language length past the payload end would break the String bounds; e.g.
        // status 0x05 on a 4-byte payload needs 6 bytes and is rejected.
        if (languageCodeLength + 1 > payload.length) {
            throw new UnsupportedEncodingException("Text record language code exceeds payload");
        }
        return new String(payload, languageCodeLength + 1,
                payload.length - languageCodeLength - 1, textEncoding);
    }

    /**
     * Routes on stored flags: before any NFC launch, prompts to enable NFC if it is off or else
     * shows the gatekeeper; after one, shows the gatekeeper only while the first-time flow is
     * unfinished.
     */
    void checkNfcAndRoute() {
        if (!FlowPreferences.isAppInitialisedFromNfc(this)) {
            if (!NfcEnabledUtils.isNfcEnabled(this)) { // NFC not enabled - prompt user
                showNfcDisabledDialog();
            } else { // NFC Enabled
                showGatekeeper();
            }
        } else if (FlowPreferences.isFirstTimeFlow(this)) {
            showGatekeeper();
        }
    }

    /**
     * Shows the gatekeeper dialog once under the GATEKEEPER tag and tracks the screen view; if one
     * already exists it only rebinds its finish listener to this activity so onFinished runs here.
     */
    private void showGatekeeper() {
        if (getSupportFragmentManager().findFragmentByTag("GATEKEEPER") == null) {

            final GatekeeperFragment fragment = GatekeeperFragment.newInstance();
            fragment.setOnFinishedListener(this);
            fragment.show(getSupportFragmentManager(), "GATEKEEPER");
            navigated = true;
            Analytics.trackScreenView(this, R.string.analytics_screen_gatekeeper);
        } else {
            ((GatekeeperFragment) getSupportFragmentManager()
                    .findFragmentByTag("GATEKEEPER")).setOnFinishedListener(this);
        }
    }

    /**
     * Closes an open gatekeeper, stores the NFC-case-confirmed flag for selectedCase with a
     * synchronous commit, then launches onboarding if any artist still needs it; with no
     * gatekeeper open nothing happens.
     */
    @SuppressLint("CommitPrefEdits")
    private void dismissGatekeeper() {
        if (getSupportFragmentManager().findFragmentByTag("GATEKEEPER") != null) {
            final GatekeeperFragment fragment = (GatekeeperFragment) getSupportFragmentManager()
                    .findFragmentByTag("GATEKEEPER");
            if (fragment != null) {
                fragment.dismiss();

                final SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(this);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(ArtistPreferences.buildArtistKey(getString(R.string.pref_nfc_case_confirmed), selectedCase), true);
                editor.commit();

                final ArtistId firstNotOnboarded =
                        ArtistPreferences.getFirstArtistNotOnboarded(this);
                if (! firstNotOnboarded.equals(ArtistId.NONE)) {
                    launchOnboarding(firstNotOnboarded);
                }
            }
        }
    }

    /**
     * Starts onboarding in a cleared task with fromlaunch set and the artist's toString() under
     * the nfc_case_style key, then finishes every activity of this task via finishAffinity.
     */
    private void launchOnboarding(ArtistId nextArtist) {
        final Intent onboardingIntent = new Intent(this, OnboardingActivity.class);
        onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        onboardingIntent.putExtra("fromlaunch", true);
        onboardingIntent.putExtra(getString(R.string.nfc_case_style), nextArtist.toString());
        startActivity(onboardingIntent);

        navigated = true;
        finishAffinity();
    }

    /**
     * Builds the prompt only while NFC is still off, so a call after the user enabled it does
     * nothing; the positive button opens NFC settings, the negative one just closes.
     */
    void showNfcDisabledDialog() {
        if (!NfcEnabledUtils.isNfcEnabled(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning_nfc_disabled_title);
            builder.setMessage(R.string.warning_nfc_disabled_message);
            builder.setPositiveButton(R.string.warning_nfc_disabled_button_positive,
                    new NfcSettingsClickListener(this));
            builder.setNegativeButton(R.string.warning_nfc_disabled_button_negative, null);
            builder.show();
        }
    }

    /**
     * Decodes the first record of the first message as bytes in the platform default charset,
     * without parsing a Text record header; returns null when the intent carries no messages.
     */
    private String readNdefMessage(Intent intent) {
        final String text;
        Parcelable[] ndefMessages =
                intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (ndefMessages != null && ndefMessages.length > 0) {
            NdefMessage[] messages = new NdefMessage[ndefMessages.length];
            for (int i = 0; i < ndefMessages.length; i++) {
                messages[i] = (NdefMessage) ndefMessages[i];
            }
            NdefRecord record = messages[0].getRecords()[0];
            text = new String(record.getPayload());
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Gatekeeper finish callback: onboarding starts only if a tag has selected an artist during
     * this activity's life.
     */
    @Override
    public void onFinished() {
        if (selectedCase != null)
            launchOnboarding(selectedCase);
    }

    /**
     * Marker for tag decoding failures; onCreate answers it with a toast and a log entry,
     * onNewIntent with a log entry only.
     */
    private class NfcReadException extends Throwable {

    }
}
