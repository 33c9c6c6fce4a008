/*
 * Runs a per-artist onboarding sequence of full-screen steps: get started, notifications,
 * wallpapers, then keyboard or NFC, then audio. Each step's completion is a flag stored through
 * ArtistPreferences under the artist named in the launch intent, so onCreate can reopen at the
 * first unfinished step, or finish at once when none is left. Handlers taking a View set the
 * current step's flag and swap in the next fragment, while onBackPressed clears the previous
 * step's flag and swaps back to it. Handlers that end the flow mark it complete, start the next
 * activity, finish, and mostly clear LiveCaseApplication.initialized, which onResume sets;
 * onResume also registers the job result receiver that onPause removes.
 */
package com.google.android.apps.live_case.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.LiveCaseApplication;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.artist3.db.Artist3KeyboardTable;
import com.google.android.apps.live_case.artists.artist3.db.Artist3WallpaperTable;
import com.google.android.apps.live_case.artists.artist3.service.Artist3WallpaperListRetrieval;
import com.google.android.apps.live_case.assets.ArtistAsset;
import com.google.android.apps.live_case.fragment.onboarding.OnboardingAudioFragment;
import com.google.android.apps.live_case.fragment.onboarding.OnboardingGetStartedFragment;
import com.google.android.apps.live_case.fragment.onboarding.OnboardingKeyboardsFragment;
import com.google.android.apps.live_case.fragment.onboarding.OnboardingNfcFragment;
import com.google.android.apps.live_case.fragment.onboarding.OnboardingNotificationsFragment;
import com.google.android.apps.live_case.fragment.onboarding.OnboardingWallpapersFragment;
import com.google.android.apps.live_case.pushnotification.PushRegisterTask;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.CurrentArtistHolder;
import com.google.android.apps.live_case.utility.PermissionsUtility;
import com.google.android.apps.live_case.utility.WallpaperUtils;

/**
 * Every step screen goes into the single R.id.container slot, each replacing the last, and the
 * fragment tags chosen in the show methods are how onBackPressed tells which step is on screen.
 */
public class OnboardingActivity extends android.support.v7.app.AppCompatActivity {

    ProgressDialog progressDialog;
    /**
     * Default shared preferences, loaded in onCreate; handed to the terms dialog and used by
     * onNFCConfigureNow to write the onboarding destination flag.
     */
    private SharedPreferences preferences;
    /**
     * Artist this onboarding run is for, read once in onCreate; every step flag is read and
     * written per artist through it, and its ordinal indexes ArtistRegistry.artists, so that list
     * must follow ArtistId order.
     */
    private ArtistRegistry.ArtistId caseStyle;
    /**
     * Built with the activity itself; registered for the job service broadcasts in onResume and
     * unregistered in onPause, so it only receives them while the activity is in front.
     */
    private BroadcastReceiver receiver = new JobResultReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_onboarding);

        // Enum valueOf throws when the extra is absent (NullPointerException) or names no ArtistId
        // (IllegalArgumentException), so whatever starts this activity must pass an ArtistId name
        // under this key.
        caseStyle = ArtistRegistry.ArtistId.valueOf(getIntent().getStringExtra(getString(R.string.nfc_case_style)));
        // The terms flag lives in the default preferences for all artists, while the step flags
        // below are kept separately for each artist.
        boolean tosComplete = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_onboarding_tos_complete), false);
        boolean getStartedComplete = ArtistPreferences.isPrefFlagSet(this, getString(R.string.pref_onboarding_getstarted_complete), caseStyle);
        boolean notificationsComplete = ArtistPreferences.isPrefFlagSet(this, getString(R.string.pref_onboarding_notifications_complete), caseStyle);
        boolean wallpapersComplete = ArtistPreferences.isPrefFlagSet(this, getString(R.string.pref_onboarding_wallpapers_complete), caseStyle);
        boolean nfcComplete = ArtistPreferences.isPrefFlagSet(this, getString(R.string.pref_onboarding_nfc_complete), caseStyle);
        boolean audioComplete = ArtistPreferences.isPrefFlagSet(this, getString(R.string.pref_onboarding_audio_complete), caseStyle);
        boolean keyboardComplete = ArtistPreferences.isPrefFlagSet(this, getString(R.string.pref_onboarding_keyboard_complete), caseStyle);

        if (!tosComplete) {
            HomeActivity.showTermsDialog(this, preferences, new ExitClickListener(this));
        }

        //Determine and show the initial right fragment.
        // If TOS has not been agreed to, the terms dialog is shown over this activity.
        if (!getStartedComplete) {
            // Steps are tested in flow order and the first unfinished one is shown; for example,
            // with get started and notifications done but wallpapers not, the wallpaper screen
            // opens and later flags are not consulted.
            showGetStartedFragment(false);
        } else if (!notificationsComplete) {
            showNotificationsFragment(false);
        } else if (!wallpapersComplete) {
            showWallpaperFragment(false);
        } else if (ArtistRegistry.artists.get(caseStyle.ordinal())
                .hasCardOfType(ArtistAsset.AssetType.KEYBOARD)&& !keyboardComplete ||
                !nfcComplete) {
            // The outer test reads as (keyboard card and keyboard not done) or NFC not done,
            // because && binds tighter than ||. For an artist with a keyboard card the keyboard
            // screen takes the NFC slot, and the NFC flag is set at once so later launches never
            // show NFC for that artist.
            if (ArtistRegistry.artists.get(caseStyle.ordinal()).
                    hasCardOfType(ArtistAsset.AssetType.KEYBOARD) && !keyboardComplete) {
                showKeyboardFragment(false);
                ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_nfc_complete), true);
            } else if (!nfcComplete) {
                showNfcFragment(false);
            }

        } else if (ArtistRegistry.artists.get(caseStyle.ordinal()).hasAudio() && !audioComplete) {
            // Reached only when get started, notifications, wallpapers and the keyboard or NFC
            // step are all done and the artist has audio.
            showAudioFragment(false);
        } else {
            // Nothing left to show: the activity closes without starting another screen and clears
            // the initialized flag that onResume set.
            finish();
            LiveCaseApplication.initialized = false;
        }

    }

    /**
     * Schedules a download of the wallpaper list for this artist, keyed by the query value
     * ArtistPreferences gives for it, with null as the third argument; onResume calls it for
     * ARTIST3 only.
     */
    final void refreshWallpapers() {
        Artist3WallpaperListRetrieval.scheduleDownload(this, ArtistPreferences.getArtistQueryValue(this, caseStyle), null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_onboarding, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without triggering anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so LocalBroadcastManager does not keep
        // delivering to a paused or finished activity.
        if (receiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    @SuppressLint("CommitPrefEdits")
    public void onGetStartedProceedClicked(View v) {
        // Marks get started done before moving on, so a relaunch opens at notifications instead.
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_getstarted_complete), true);
        showNotificationsFragment(false);
    }

    public void onWallpaperPreviewClicked(View view) {
        // Runtime permissions only exist from Android 6.0; older versions go straight to the
        // preview, and newer ones wait for onRequestPermissionsResult when PermissionsUtility
        // reports a permission is still needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionsUtility.needsPermission(this, caseStyle)) {
            PermissionsUtility.requestPermission(this, caseStyle);
        } else {
            PermissionsUtility.startOnboardingPreview(this, caseStyle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        // Judging by the log text and rationale checks, code 0 carries storage at index 0 and
        // coarse location at index 1, code 1 is storage alone and code 2 is location alone. Each
        // branch ends in a rationale dialog or the preview. The preview also starts when no
        // rationale should be shown, such as after "don't ask again". An interrupted request
        // delivers no results and changes nothing.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {

            case 0: {
                // Code 0 reads two results, and each of the four granted/denied combinations has
                // its own branch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("OnboardingActivity","Both granted");
                    PermissionsUtility.startOnboardingPreview(this, caseStyle);
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    Log.d("OnboardingActivity","Only Storage granted");
                    // Location was refused: when Android would show a rationale, a dialog explains
                    // it instead of the preview starting.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionsUtility.showLocationPermissionDialog(this, caseStyle);
                    } else {
                        PermissionsUtility.startOnboardingPreview(this, caseStyle);
                    }
                } else if (grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.d("OnboardingActivity","Only Location granted");
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionsUtility.showStoragePermissionDialog(this, caseStyle);
                    } else {
                        PermissionsUtility.startOnboardingPreview(this, caseStyle);
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&
                        grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    Log.d("OnboardingActivity","GateKeeper granted");
                    // Both refused: one combined dialog when both rationales apply, otherwise the
                    // single applicable one, checking storage before location; with no rationale
                    // at all the preview still starts.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionsUtility.showLocationStoragePermissionDialog(this, caseStyle);
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionsUtility.showStoragePermissionDialog(this, caseStyle);
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionsUtility.showLocationPermissionDialog(this, caseStyle);
                    } else {
                        PermissionsUtility.startOnboardingPreview(this, caseStyle);
                    }
                }
                break;
            }

            case 2: {
                // Single-permission request: granted starts the preview, refused shows the
                // rationale dialog when Android allows one, otherwise the preview starts anyway.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionsUtility.startOnboardingPreview(this, caseStyle);
                } else {
                    Log.d("OnboardingActivity","Only Storage granted");
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionsUtility.showLocationPermissionDialog(this, caseStyle);
                    } else {
                        PermissionsUtility.startOnboardingPreview(this, caseStyle);
                    }
                }
                break;
            }

            case 1: {
                // Same pattern as code 2, but for storage and its dialog.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionsUtility.startOnboardingPreview(this, caseStyle);
                } else {
                    Log.d("OnboardingActivity","Only Location Granted");
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionsUtility.showStoragePermissionDialog(this, caseStyle);
                    } else {
                        PermissionsUtility.startOnboardingPreview(this, caseStyle);
                    }
                }
                break;
            }
        }
    }

    public void onWallpaperPreviewSkipped(View view) {
        // Skipping still marks wallpapers done, and the next screen is chosen the same way as in
        // onCreate and onActivityResult: keyboard artists get the keyboard screen with the NFC
        // flag set, others get NFC.
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_wallpapers_complete), true);
        if (ArtistRegistry.artists.get(caseStyle.ordinal()).hasCardOfType(ArtistAsset.AssetType.KEYBOARD)) {
            showKeyboardFragment(false);
            ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_nfc_complete), true);
        } else {
            showNfcFragment(false);
        }
    }

    public void onAudioPlayChosen(View view) {
        // Audio is a final step, so both its own flag and the overall onboarding_complete flag are
        // set before handing over to HomeActivity.
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_audio_complete), true);
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), true);
        Intent intent = new Intent(this, HomeActivity.class);
        // Unlike the skip and transcript handlers, this one passes the play-audio extra and not
        // the onboarding_complete extra.
        intent.putExtra(getString(R.string.extra_play_artist_audio), true);
        startActivity(intent);
        // Finishing takes onboarding off the back stack; initialized is cleared so it pairs with
        // the true set in onResume.
        finish();
        LiveCaseApplication.initialized = false;
    }

    public void onAudioPlaySkipped(View view) {
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_audio_complete), true);
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), true);
        Intent intent = new Intent( this, HomeActivity.class);
        intent.putExtra(getString(R.string.onboarding_complete), true);
        startActivity(intent);
        finish();
        LiveCaseApplication.initialized = false;
    }

    public void onViewTranscriptSelected(View view) {
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_audio_complete), true);
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), true);
        Intent intent = new Intent( this, HomeActivity.class);
        intent.putExtra(getString(R.string.onboarding_complete), true);
        // The artist is passed as its ArtistId ordinal, not its name.
        intent.putExtra(getString(R.string.extra_launch_audio_transcript), caseStyle.ordinal());
        startActivity(intent);
        finish();
        LiveCaseApplication.initialized = false;
    }

    public void onKeyboardSkipClicked(View view) {
        // Keyboard is a final step as well: both its flag and onboarding_complete are set here and
        // in onKeyboardNowClicked.
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_keyboard_complete), true);
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), true);
        Intent intent = new Intent(OnboardingActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
        LiveCaseApplication.initialized = false;
    }

    public void onKeyboardNowClicked(View view) {
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_keyboard_complete), true);
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), true);
        SharedPreferences.Editor sharedPrefEditor;
        // IS_FROM_ONBOARDING goes into the default preferences for all artists; apply updates the
        // in-memory value at once and writes to disk in the background.
        sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPrefEditor.putBoolean("IS_FROM_ONBOARDING",true);
        sharedPrefEditor.apply();
        // KeyboardSetupActivity receives onboarding_complete=true, and finishing here means back
        // from setup does not return to onboarding.
        Intent i= new Intent(OnboardingActivity.this, KeyboardSetupActivity.class);
        i.putExtra(getString(R.string.onboarding_complete), true);
        startActivity(i);
        finish();
        LiveCaseApplication.initialized = false;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 55555 is handled; any other result goes no further than the
        // superclass.
        if (requestCode == 55555) {
            //Set pref for wallpapers complete.
            ArtistPreferences.setPrefFlag(this,
                    caseStyle,
                    getString(R.string.pref_onboarding_wallpapers_complete),
                    true);

            // The wallpapers flag above is set for every result code, so a cancelled preview also
            // counts as done on the next launch, while the screen only moves on when the result is
            // RESULT_OK.
            if (resultCode == RESULT_OK) {
                if (ArtistRegistry.artists.get(caseStyle.ordinal()).hasCardOfType(ArtistAsset.AssetType.KEYBOARD)) {
                    showKeyboardFragment(false);
                    ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_nfc_complete), true);
                } else {
                    showNfcFragment(false);
                }

                // Set Preference
                ArtistRegistry.ArtistId currentArtist = CurrentArtistHolder.getCurrentArtist();
                // The preferred artist comes from CurrentArtistHolder rather than caseStyle, and
                // the broadcast carries that artist's enum name.
                WallpaperUtils.setPreferredArtist(this, currentArtist);
                // Send Broadcast
                Intent wallpaperEngine = new Intent();
                // Sent with sendBroadcast, not LocalBroadcastManager, so it is a system-wide
                // broadcast; the action and the extra key both come from string resources.
                wallpaperEngine.setAction(getString(R.string.wallpaper_engine_change_broadcast));
                wallpaperEngine.putExtra(getString(R.string.wallpaper_engine_broadcast_key), currentArtist.toString());
                sendBroadcast(wallpaperEngine);
                Analytics.trackWallpaperSet(this,caseStyle);

            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void onNotificationsEnrollClicked(View view) {
        // The enroll and decline handlers differ only in the third task argument, true here and
        // false there; both then mark notifications done and show wallpapers.
        new PushRegisterTask(this, caseStyle, true, true).execute();
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_notifications_complete), true);
        showWallpaperFragment(false);
    }

    @SuppressLint("CommitPrefEdits")
    public void onNotificationsDeclineClicked(View view) {
        new PushRegisterTask(this, caseStyle, false, true).execute();
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_notifications_complete), true);
        showWallpaperFragment(false);
    }

    @SuppressLint("CommitPrefEdits")
    public void onNFCConfigureNow(View view) {

        // commit writes synchronously, so the destination flag is stored before the NFC activity
        // starts.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(R.string.pref_onboarding_destination), true);
        editor.commit();

        Intent intent = new Intent( this, NfcConfigurationOptionActivity.class);

        // Without audio, NFC configuration is treated as the end and onboarding is marked
        // complete; with audio the overall flag is set false and setupNFC=true is added to the
        // intent.
        if (!ArtistRegistry.artists.get(caseStyle.ordinal()).hasAudio()) {
            Log.d("BACK_PRESS", "!Artist ordinal has audio");
            ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), true);

            intent.putExtra(getString(R.string.onboarding_complete), true);
        } else {
            Log.d("BACK_PRESS", "else");
            ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), false);

            intent.putExtra(getString(R.string.onboarding_complete), false);
            intent.putExtra("setupNFC", true);
        }

        // The case style travels as its ordinal under the key "case styles".
        intent.putExtra("case styles", caseStyle.ordinal());
        startActivity(intent);
        // initialized is cleared only for an artist with neither audio nor a keyboard card;
        // otherwise it stays true after finish. This handler sets no NFC step flag.
        if (!ArtistRegistry.artists.get(caseStyle.ordinal()).hasAudio() &&
                !ArtistRegistry.artists.get(caseStyle.ordinal()).
                        hasCardOfType(ArtistAsset.AssetType.KEYBOARD)) {
            LiveCaseApplication.initialized = false;
            Log.d("BACK_PRESS", "onboarding no longer active");
        }
       finish();
    }

    @SuppressLint("CommitPrefEdits")
    public void onNFCConfigureLater(View view) {
        ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_nfc_complete), true);
        // After marking NFC done: home when the artist has neither audio nor a keyboard card, the
        // audio screen when it has audio (even with a keyboard card too), otherwise the keyboard
        // screen.
        if (!ArtistRegistry.artists.
                get(caseStyle.ordinal()).hasAudio() &&
                !ArtistRegistry.artists.get(caseStyle.ordinal()).
                        hasCardOfType(ArtistAsset.AssetType.KEYBOARD)) {
            ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.onboarding_complete), true);
            Intent intent = new Intent( this, HomeActivity.class);
            intent.putExtra(getString(R.string.onboarding_complete), true);
            startActivity(intent);
            finish();
            LiveCaseApplication.initialized = false;
        } else if (ArtistRegistry.artists.get(caseStyle.ordinal()).hasAudio()) {
            showAudioFragment(false);
        } else {
            showKeyboardFragment(false);
        }
    }

    private void showGetStartedFragment(boolean back) {
        // Each show method replaces the container fragment with a tagged one, commits, and logs an
        // artist-tagged screen view.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.container, OnboardingGetStartedFragment.newInstance(caseStyle), "get started");
        // Only the back case sets an animation here; moving forward to this screen uses none,
        // unlike the other show methods.
        if (back) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
        }

        fragmentTransaction.commit();

        Analytics.trackArtistScreenView(this, R.string.analytics_screen_onboarding_get_started, caseStyle);
    }

    /**
     * back is true only from onBackPressed, where the screen enters from the left. Advancing
     * passes false and enters from the right.
     */
    private void showNotificationsFragment(boolean back) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (back) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
        }

        fragmentTransaction.replace(R.id.container, OnboardingNotificationsFragment.newInstance(caseStyle), "notifications");
        fragmentTransaction.commit();

        Analytics.trackArtistScreenView(this, R.string.analytics_screen_onboarding_notification, caseStyle);
    }

    /**
     * NFC screen, tag "nfc"; back from it returns to wallpapers.
     */
    private void showNfcFragment(boolean back) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (back) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
        }

        fragmentTransaction.replace(R.id.container, OnboardingNfcFragment.newInstance(caseStyle), "nfc");
        fragmentTransaction.commit();

        Analytics.trackArtistScreenView(this, R.string.analytics_screen_onboarding_nfc, caseStyle);
    }

    /**
     * Keyboard screen, tag "keyboard"; it stands in for NFC and back from it also returns to
     * wallpapers.
     */
    private void showKeyboardFragment(boolean back) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if(back) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
        }

        fragmentTransaction.replace(R.id.container, OnboardingKeyboardsFragment.newInstance(caseStyle),
                "keyboard");
        fragmentTransaction.commit();

        Analytics.trackArtistScreenView(this, R.string.analytics_screen_onboarding_keyboard, caseStyle);
    }

    /**
     * Wallpaper screen, tag "wallpaper"; back from it returns to notifications.
     */
    private void showWallpaperFragment(boolean back) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (back) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
        }

        fragmentTransaction.replace(R.id.container, OnboardingWallpapersFragment.newInstance(caseStyle), "wallpaper");
        fragmentTransaction.commit();

        Analytics.trackArtistScreenView(this, R.string.analytics_screen_onboarding_wallpaper, caseStyle);
    }

    /**
     * Audio screen, tag "audio"; back from it returns to NFC.
     */
    private void showAudioFragment(boolean back) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (back) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
        }
        fragmentTransaction.replace(R.id.container, OnboardingAudioFragment.newInstance(caseStyle), "audio");
        fragmentTransaction.commit();

        Analytics.trackArtistScreenView(this, R.string.analytics_screen_onboarding_audio, caseStyle);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back never closes this activity; on "get
        // started", or with no visible fragment, it does nothing.
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : allFragments) {
            if (fragment != null && fragment.isVisible()) {
                final String tag = fragment.getTag();
                // Each tag maps to the previous screen, and that previous step's flag is cleared
                // so a relaunch reopens it; for example, back on "wallpaper" clears notifications
                // and shows that screen.
                if (tag.equals("audio")) {
                    // Back from audio always shows NFC, including for artists whose keyboard
                    // screen stood in for it.
                    ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_nfc_complete), false);
                    showNfcFragment(true);
                } else if (tag.equals("keyboard")) {
                    ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_wallpapers_complete), false);
                    showWallpaperFragment(true);
                } else if (tag.equals("nfc")) {
                    ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_wallpapers_complete), false);
                    showWallpaperFragment(true);
                } else if (tag.equals("wallpaper")) {
                    ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_notifications_complete), false);
                    showNotificationsFragment(true);
                } else if (tag.equals("notifications")) {
                    ArtistPreferences.setPrefFlag(this, caseStyle, getString(R.string.pref_onboarding_getstarted_complete), false);
                    showGetStartedFragment(true);
                }
                break; // We have top fragment, so exit loop
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undone in onPause.
        IntentFilter jobResults = new IntentFilter("com.google.android.apps.live_case.JobServiceBroadcastSuccess");
        jobResults.addAction("com.google.android.apps.live_case.JobServiceBroadcastFailure");
        // Registered through LocalBroadcastManager, so only broadcasts sent in-process through it
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, jobResults);
        // Set on every resume; the handlers that end the flow clear it again.
        LiveCaseApplication.initialized = true;
        // Artist3 specific setup
        if (caseStyle != null && caseStyle == ArtistRegistry.ArtistId.ARTIST3) {
            // Populate keyboards
            Cursor cursor = Artist3KeyboardTable.queryAll(this);
            // Only the row count is needed, so the cursor is closed right away.
            int count = cursor.getCount();
            cursor.close();

            if (count == 0) {
                // Populate database
                Artist3KeyboardTable.populateDefaults(this);
            }

            // Populate wallpapers
            count = Artist3WallpaperTable.countEnabled(this);
            // Seeding is keyed on enabled wallpapers, so a table whose rows are all disabled is
            // repopulated as well as an empty one; both checks run on every resume.
            if (count == 0) {
                Artist3WallpaperTable.populateDefaults(this, false);
            }

            // Refresh wallpaper list
            refreshWallpapers();
        }
    }

}
