/*
 * Drives OnboardingActivity under Robolectric one step fragment at a time, for a case that
 * CaseConfirmationPrefs has already marked confirmed. The tests find steps by fragment tag and
 * press their yes or no buttons. Each press is followed by idle(), which moves the paused
 * main-looper clock so that posted work and animation frames run. startAt stores the terms flag
 * and per-artist step flags before start builds the activity, so a test can begin partway through
 * the flow. Building a second activity with start shows where a fresh launch would resume.
 * Progress is read back from default shared preferences, per-artist flags, started intents and a
 * local ContentServer that records push registrations.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.audio.BackgroundAudioService;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;

import contentserver.ContentServer;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Onboarding of a confirmed case, from the launcher's hand-over to the home screen. Each test
 * begins behind the gate: the case confirmed as CaseConfirmationPrefs records it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

  /**
   * The Robolectric application, fetched again in setUp for every test; the tests set and read its
   * preferences and its package manager shadow.
   */
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Reports NFC as a system feature before any activity is built, so the flow runs as it would
    // on a device with NFC.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    // The step images cross-fade without end: frames run only when the clock is moved.
    ShadowChoreographer.setPaused(true);
  }

  @Test
  public void onboardingWalksFromTermsToHomeWithTheCaseTab() throws Exception {
    // Stub content server on port 8765 serving files from stubs/content. It records the push
    // registration asserted at the end, and the finally block stops it so the port is free for the
    // next test.
    ContentServer server = ContentServer.start(8765, new File("stubs/content"));
    try {
      CaseConfirmationPrefs.markConfirmed(app, ArtistId.JEFF_KOONS);
      // The app's own launcher intent. create() alone is enough for HomeActivity to start
      // onboarding, and that started intent is then used to build OnboardingActivity.
      HomeActivity launcher = Robolectric.buildActivity(HomeActivity.class,
          app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().get();
      OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class,
          shadowOf(launcher).getNextStartedActivity()).setup().get();
      idle();

      // Accepting the terms dialog must store the terms flag under its preference key.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
          .getBoolean(app.getString(R.string.pref_onboarding_tos_complete), false));
      click(onboarding, "get started", R.id.yes_button);
      click(onboarding, "notifications", R.id.yes_button);
      click(onboarding, "wallpaper", R.id.yes_button);
      // The wallpaper yes button starts the live-wallpaper chooser for result. Feeding its own
      // intent back as RESULT_OK moves the flow past that step.
      IntentForResult preview = shadowOf(onboarding).getNextStartedActivityForResult();
      assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.intent.getAction());
      // Empties the queue of started intents, so the next one read from it is the intent
      // onboarding starts when it finishes.
      shadowOf(app).clearNextStartedActivities();
      shadowOf(onboarding).receiveResult(preview.intent, OnboardingActivity.RESULT_OK, null);
      idle();
      click(onboarding, "nfc", R.id.no_button);
      // The artist has the audio card: its step comes next, and back steps back to NFC.
      assertEquals(app.getString(R.string.jeff_koons_onboarding_audio_line1),
          ((TextView) assertShowing(onboarding, "audio").getView().findViewById(R.id.line1)).getText().toString());
      // Back from the audio step. A second activity built by start shows nfc, so the step went
      // back in stored progress too, not only on screen; the original activity is then driven on.
      onboarding.onBackPressed();
      idle();
      assertShowing(start(ArtistId.JEFF_KOONS).get(), "nfc");
      click(onboarding, "nfc", R.id.no_button);
      click(onboarding, "audio", R.id.yes_button);

      assertTrue(onboarding.isFinishing());
      // Home is built from the intent onboarding started when it finished.
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
          shadowOf(onboarding).getNextStartedActivity()).setup().get();
      idle();
      // Home starts no further activity, so it does not send the case back into onboarding; its
      // only start is BackgroundAudioService.
      assertNull(shadowOf(home).getNextStartedActivity());
      assertEquals(BackgroundAudioService.class.getName(),
          shadowOf(home).getNextStartedService().getComponent().getClassName());
      // With the case confirmed, no GATEKEEPER fragment is added. The single confirmed case gives
      // exactly one tab, titled with the value ArtistPreferences.getArtistId returns for it.
      assertNull(home.getSupportFragmentManager().findFragmentByTag("GATEKEEPER"));
      ViewPager tabs = (ViewPager) home.findViewById(R.id.container);
      assertEquals(1, tabs.getAdapter().getCount());
      assertEquals(ArtistPreferences.getArtistId(app, ArtistId.JEFF_KOONS),
          tabs.getAdapter().getPageTitle(0));
      // Enrolling ran the push registration for the case.
      for (int i = 0; i < 100 && server.registrations().isEmpty(); i++) {
        // Polls every 50 ms, at most 100 times (about five seconds), because the registration is
        // not yet on the server when home has been set up.
        Thread.sleep(50);
      }
      // The recorded registration must name the case's campaign by its ArtistPreferences query
      // value.
      assertTrue(server.registrations().toString().contains("campaign="
          + ArtistPreferences.getArtistQueryValue(app, ArtistId.JEFF_KOONS)));
    } finally {
      server.stop();
    }
  }

  @Test
  public void leavingTheTermsLeavesOnboarding() {
    CaseConfirmationPrefs.markConfirmed(app, ArtistId.SKRILLEX);
    OnboardingActivity onboarding = start(ArtistId.SKRILLEX).get();
    // Declining the terms finishes onboarding and leaves the terms flag unset.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(onboarding.isFinishing());
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
        .getBoolean(app.getString(R.string.pref_onboarding_tos_complete), false));
  }

  @Test
  public void backStepsBackForTheCaseAndARestartResumesThere() {
    // Get-started and notifications are already done, so wallpaper is the first step shown.
    ActivityController<OnboardingActivity> controller = startAt(ArtistId.JEFF_KOONS,
        R.string.pref_onboarding_getstarted_complete, R.string.pref_onboarding_notifications_complete);
    assertShowing(controller.get(), "wallpaper");

    // Back from wallpaper returns to notifications, and the step that was gone back to is the one
    // a new start resumes at.
    controller.get().onBackPressed();
    idle();
    assertShowing(controller.get(), "notifications");
    // Onboarding started again for the case (as the launcher does) resumes at that step.
    assertShowing(start(ArtistId.JEFF_KOONS).get(), "notifications");
  }

  @Test
  public void aClosedScreenStopsCrossFadingItsImages() {
    ActivityController<OnboardingActivity> controller = startAt(ArtistId.SKRILLEX,
        R.string.pref_onboarding_getstarted_complete,
        R.string.pref_onboarding_notifications_complete);
    // One of the wallpaper step's cross-fading images, kept so it can be checked after the screen
    // is gone.
    View image = assertShowing(controller.get(), "wallpaper").getView().findViewById(R.id.image1);
    // Runs the activity down through pause, stop and destroy.
    controller.pause().stop().destroy();
    assertFalse(image.isAttachedToWindow());
    // Frames advance only when idle() moves the clock. The alpha captured before idle must
    // therefore be exactly the same afterwards, with zero tolerance.
    float alpha = image.getAlpha();
    idle();
    assertEquals(alpha, image.getAlpha(), 0f);
  }

  @Test
  public void keyboardArtistGetsTheKeyboardStepInsteadOfNfc() {
    OnboardingActivity onboarding = startAt(ArtistId.ARTIST3,
        R.string.pref_onboarding_getstarted_complete,
        R.string.pref_onboarding_notifications_complete).get();

    // For ARTIST3, declining wallpaper leads straight to the keyboard step, with no nfc step.
    click(onboarding, "wallpaper", R.id.no_button);
    assertShowing(onboarding, "keyboard");
    // Back from the keyboard step: a restart resumes at the wallpapers it went back to.
    onboarding.onBackPressed();
    idle();
    // A fresh start resumes at wallpaper, so going back also undid the stored wallpaper progress.
    // The original activity is then driven forward again.
    assertShowing(start(ArtistId.ARTIST3).get(), "wallpaper");
    click(onboarding, "wallpaper", R.id.no_button);
    click(onboarding, "keyboard", R.id.yes_button);

    // Accepting the keyboard step starts KeyboardSetupActivity, sets the per-artist
    // onboarding_complete flag and finishes onboarding.
    assertEquals(KeyboardSetupActivity.class.getName(),
        shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    assertTrue(ArtistPreferences.isPrefFlagSet(app, app.getString(R.string.onboarding_complete),
        ArtistId.ARTIST3));
    assertTrue(onboarding.isFinishing());
  }

  @Test
  public void nfcStepConfiguredNowOpensTheShortcutChoiceAndEndsOnboarding() {
    OnboardingActivity onboarding = startAt(ArtistId.SKRILLEX,
        R.string.pref_onboarding_getstarted_complete,
        R.string.pref_onboarding_notifications_complete,
        R.string.pref_onboarding_wallpapers_complete).get();

    // Accepting nfc is the last step here: it opens the shortcut choice and ends onboarding.
    click(onboarding, "nfc", R.id.yes_button);

    Intent choice = shadowOf(onboarding).getNextStartedActivity();
    assertEquals(NfcConfigurationOptionActivity.class.getName(), choice.getComponent().getClassName());
    // The case is passed by its enum ordinal under "case styles". The -1 default makes a missing
    // extra fail the comparison.
    assertEquals(ArtistId.SKRILLEX.ordinal(), choice.getIntExtra("case styles", -1));
    assertTrue(ArtistPreferences.isPrefFlagSet(app, app.getString(R.string.onboarding_complete),
        ArtistId.SKRILLEX));
    assertTrue(onboarding.isFinishing());
  }

  @Test
  public void wallpaperPreviewAsksForMissingPermissionsFirst() {
    OnboardingActivity onboarding = startAt(ArtistId.SKRILLEX,
        R.string.pref_onboarding_getstarted_complete,
        R.string.pref_onboarding_notifications_complete).get();

    // Accepting wallpaper first asks for permissions with request code 0. This shows up both as a
    // permissions request and as an ACTION_REQUEST_PERMISSIONS activity started for result.
    click(onboarding, "wallpaper", R.id.yes_button);
    PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
    assertEquals(0, request.requestCode);
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
        shadowOf(onboarding).getNextStartedActivityForResult().intent.getAction());

    // Both refused, with a reason to give: the dialog that explains both, whose dismiss previews.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.ACCESS_COARSE_LOCATION, true);
    // Every requested permission comes back denied. With the rationales set, a "Permissions"
    // dialog shows instead of the preview starting.
    onboarding.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {
        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
        PackageManager.PERMISSION_DENIED});
    AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(why.isShowing());
    assertEquals("Permissions", shadowOf(why).getTitle().toString());
    // Dismissing the dialog with its negative button goes on to start the preview for result, and
    // request code 55555 is asserted on it.
    why.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(55555, shadowOf(onboarding).getNextStartedActivityForResult().requestCode);
  }

  /** Onboarding of a confirmed case whose terms and given steps are done, as the app marks them. */
  private ActivityController<OnboardingActivity> startAt(ArtistId artist, int... doneSteps) {
    CaseConfirmationPrefs.markConfirmed(app, artist);
    // commit() writes synchronously, so the terms flag is stored before the activity reads it
    // during setup.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(app.getString(R.string.pref_onboarding_tos_complete), true).commit();
    for (int step : doneSteps) {
      // Each done step becomes a per-artist flag, set true under the text of the given string
      // resource.
      ArtistPreferences.setPrefFlag(app, artist, app.getString(step), true);
    }
    return start(artist);
  }

  /** Onboarding as NfcBaseActivity starts it for a case. */
  private ActivityController<OnboardingActivity> start(ArtistId artist) {
    // The extras carry "fromlaunch" as true and the case style as the enum's toString under the
    // nfc_case_style key.
    Intent intent = new Intent(app, OnboardingActivity.class)
        .putExtra("fromlaunch", true)
        .putExtra(app.getString(R.string.nfc_case_style), artist.toString());
    ActivityController<OnboardingActivity> controller =
        Robolectric.buildActivity(OnboardingActivity.class, intent).setup();
    // setup() has run the activity to resumed; idling lets the step it posts become visible before
    // the controller is returned.
    idle();
    return controller;
  }

  private static void click(OnboardingActivity onboarding, String step, int button) {
    // The step must be showing before its button is looked up, so a hidden or absent step fails by
    // name rather than with a null view.
    assertShowing(onboarding, step).getView().findViewById(button).performClick();
    idle();
  }

  private static Fragment assertShowing(OnboardingActivity onboarding, String step) {
    // Steps are added under the tags the tests pass. The step name doubles as the assertion
    // message, and the fragment must be visible, not merely added.
    Fragment fragment = onboarding.getSupportFragmentManager().findFragmentByTag(step);
    assertNotNull(step, fragment);
    assertTrue(step, fragment.isVisible());
    return fragment;
  }

  /** Runs the main looper and a few frames (the views get their window, the steps their turn). */
  private static void idle() {
    // Moves the paused main looper 100 ms ahead, running its posted messages and any frames
    // falling inside that window.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}
