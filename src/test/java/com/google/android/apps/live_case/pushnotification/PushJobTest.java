/*
 * Runs push registration and message delivery against a local content server started on port 8765
 * for each test. Registration is started by onboarding, by a PushRegisterTask, or by application
 * start, and runs off the main thread. waitFor therefore polls the per-artist INIT_FLAG while
 * idling the main looper. deliver() sends a push broadcast, runs the intent service that the
 * receiver starts, and the tests then read the notifications it posted or the preferences it set.
 */
package com.google.android.apps.live_case.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.google.android.apps.live_case.LiveCaseApplication;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.activity.AboutPartnerActivity;
import com.google.android.apps.live_case.activity.HomeActivity;
import com.google.android.apps.live_case.activity.OnboardingActivity;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import contentserver.ContentServer;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

  /**
   * Per-artist key whose presence records a finished registration attempt and whose true value
   * records success. A case already marked true is skipped at start-up.
   */
  private static final String INIT_FLAG = "pref_successfully_initialized_push_firebase";

  private Application context;
  private ContentServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // Serves stubs/content and records each registration POST. It is stopped in tearDown, so every
    // test must leave one running.
    server = ContentServer.start(8765, new File("stubs/content"));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void enrollingOnOnboardingRegistersAndStoresTheFlags() throws Exception {
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.JEFF_KOONS);
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(context.getString(R.string.pref_onboarding_tos_complete), true).commit();
    ArtistPreferences.setPrefFlag(context, ArtistId.JEFF_KOONS,
        context.getString(R.string.pref_onboarding_getstarted_complete), true);
    Intent intent = new Intent(context, OnboardingActivity.class)
        .putExtra(context.getString(R.string.nfc_case_style), ArtistId.JEFF_KOONS.toString());
    OnboardingActivity activity =
        Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    // Starts enrollment, whose registration finishes on another thread, hence waitFor.
    activity.findViewById(R.id.yes_button).performClick();
    waitFor(() -> ArtistPreferences.isPrefFlagSet(context, INIT_FLAG, ArtistId.JEFF_KOONS));

    assertTrue(ArtistPreferences.isArtistFlagSet(context, ArtistId.JEFF_KOONS));
    List<String> posts = server.registrations();
    assertEquals(1, posts.size());
    JSONObject post = new JSONObject(posts.get(0));
    // Exactly one POST, for the campaign of the enrolling artist.
    assertEquals("campaign=jeff_koons", post.getString("query"));
    JSONObject body = new JSONObject(post.getString("body"));
    assertTrue(body.getBoolean("receivesArtistPushes"));
    // The body must carry a 32-character installation id and a non-empty registration id.
    assertEquals(32, body.getString("installationId").length());
    assertFalse(body.getString("registrationId").isEmpty());
  }

  @Test
  public void refusedRegistrationTellsTheCallerAndRecordsFailure() throws Exception {
    // With nothing listening on 8765, the registration fails.
    server.stop();
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.SKRILLEX);
    final boolean[] failed = new boolean[1];
    PushRegisterTask task = new PushRegisterTask(context, ArtistId.SKRILLEX, true, true);
    task.setListener(new PushRegisterTask.RegisterCallback() {
      @Override public void onSuccess(boolean state) {}
      @Override public void onFailure(boolean state) { failed[0] = true; }
    });
    task.execute();
    waitFor(() -> failed[0]);

    assertFalse(ArtistPreferences.isArtistFlagSet(context, ArtistId.SKRILLEX));
    // contains rather than true: a failure also stores a value under the key.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains(
        ArtistPreferences.buildArtistKey(INIT_FLAG, ArtistId.SKRILLEX)));
    assertEquals("Failed to turn on push notifications from SKRILLEX", ShadowToast.getTextOfLatestToast());
    // Restarted so that tearDown has a running server to stop.
    server = ContentServer.start(8765, new File("stubs/content"));
  }

  @Test
  public void processStartRetriesOnlyUninitialisedCases() throws Exception {
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.SKRILLEX);
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.ARTIST3);
    ArtistPreferences.setPrefFlag(context, ArtistId.ARTIST3, INIT_FLAG, true);

    ((LiveCaseApplication) context).onCreate();
    // Calling onCreate again runs the start-up retry. ARTIST3 already has its flag, so only
    // SKRILLEX is posted.
    waitFor(() -> ArtistPreferences.isPrefFlagSet(context, INIT_FLAG, ArtistId.SKRILLEX));

    List<String> posts = server.registrations();
    assertEquals(1, posts.size());
    assertEquals("campaign=skrillex", new JSONObject(posts.get(0)).getString("query"));
  }

  @Test
  public void deliveredMessagePostsANotificationThatOpensTheArtistsNews() throws Exception {
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.SKRILLEX);
    ArtistPreferences.setArtistFlag(context, ArtistId.SKRILLEX, true);

    deliver(message("skrillex"));

    List<Notification> posted = shadowOf(notifications()).getAllNotifications();
    assertEquals(1, posted.size());
    Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
    assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
    // Onboarding and NFC are set up before the notification's intent is used. Built from that
    // intent, HomeActivity immediately opens AboutPartnerActivity.
    ArtistPreferences.setPrefFlag(context, ArtistId.SKRILLEX, context.getString(R.string.onboarding_complete), true);
    shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(AboutPartnerActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void messagesThatPostNothing() throws Exception {
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.SKRILLEX);
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.ARTIST3);
    ArtistPreferences.setArtistFlag(context, ArtistId.SKRILLEX, true);

    deliver(message("jeff_koons")); // case not confirmed
    deliver(message("artist3")); // pushes off
    // A refresh message posts no notification but sets SKRILLEX's day-image download preference.
    deliver(new Intent().putExtra("refreshDayImages", "1").putExtra("key1", "Refresh"));

    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean(context.getString(R.string.skrillex_day_image_download_key), false));
  }

  private static Intent message(String artistQueryValue) {
    // key3 carries the artist's query value, the same form as the campaign= value in registration.
    return new Intent().putExtra("key1", "News from the artist").putExtra("key2", "logo-globe")
        .putExtra("key3", artistQueryValue);
  }

  /** Delivers a push message as the push service does, and runs the service the receiver starts. */
  private void deliver(Intent message) throws Exception {
    // The broadcast's category must be the app's package for its receiver to take it.
    context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .addCategory(context.getPackageName()).putExtras(message));
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(context).getNextStartedService();
    assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
    // onHandleIntent is called directly on the test thread, so the service's work has finished
    // when deliver returns.
    Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
  }

  private NotificationManager notifications() {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // At most 500 rounds of idling the main looper, so results posted from background work are
    // delivered, each followed by a 20 ms sleep: about 10 s in all.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // Fails the test if the condition never became true within the rounds.
    assertTrue(condition.call());
  }
}
