/*
 * Checks the preferences screen built by PreferencesActivity for two cases that are confirmed and
 * onboarded. The screen has one NotificationSwitchView per case, each switch registers with a
 * local ContentServer, and a button leads to WallpaperSettingsActivity. setUp starts a stub server
 * on port 8765 for each test and tearDown stops it. waitFor handles registration results that
 * arrive later by sleeping and draining the main looper until its condition holds.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.view.NotificationSwitchView;

import contentserver.ContentServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preferences screen: a notification switch per confirmed case, and its button. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobTest {

  private Context context;
  /**
   * Reassigned when the test restarts the server, so tearDown always stops the instance that is
   * running.
   */
  private ContentServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    server = ContentServer.start(8765, new File("stubs/content"));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Up to 100 rounds of 50 ms, about five seconds. Idling the main looper each round lets
    // results posted back to it run; the final assert fails if the condition never held.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void switchRegistersWithThePushServerAndFlipsBackOnFailure() throws Exception {
    HomeJobTest.confirmAndOnboard(context, ArtistId.SKRILLEX);
    HomeJobTest.confirmAndOnboard(context, ArtistId.JEFF_KOONS);
    // Turned, as a rotation recreates it: one preview, the one restored.
    PreferencesActivity preferences =
        Robolectric.buildActivity(PreferencesActivity.class).setup().recreate().get();
    shadowOf(Looper.getMainLooper()).idle();
    // After recreate, the container holds exactly one child, so the restored preview was not added
    // a second time.
    assertEquals(1, ((ViewGroup) preferences.findViewById(R.id.container)).getChildCount());

    LinearLayout switches = (LinearLayout) preferences.findViewById(R.id.linearlayout);
    assertEquals(2, switches.getChildCount());
    // Two cases give two switches; the second one is labelled Jeff Koons and starts off.
    NotificationSwitchView koons = (NotificationSwitchView) switches.getChildAt(1);
    assertEquals("Jeff Koons", ((TextView) koons.findViewById(R.id.switch_label)).getText().toString());
    SwitchCompat toggle = (SwitchCompat) koons.findViewById(R.id.notification_switch);
    assertFalse(toggle.isChecked());

    toggle.performClick();
    // The artist flag is set once the registration has gone through. The recorded request must
    // carry the campaign and receivesArtistPushes true, with the quote before the colon escaped by
    // a backslash as in the recorded text.
    waitFor(() -> ArtistPreferences.isArtistFlagSet(context, ArtistId.JEFF_KOONS));
    String registration = server.registrations().get(0);
    assertTrue(registration, registration.contains("campaign=jeff_koons"));
    assertTrue(registration, registration.contains("receivesArtistPushes\\\":true"));
    assertTrue(toggle.isChecked());

    // The push server is gone: turning off fails and the switch flips back on.
    server.stop();
    toggle.performClick();
    // The switch shows off at once, then flips back on after the call to the stopped server fails,
    // and the artist flag stays set.
    assertFalse(toggle.isChecked());
    waitFor(toggle::isChecked);
    assertTrue(ArtistPreferences.isArtistFlagSet(context, ArtistId.JEFF_KOONS));
    // A new server on the same port, so the settings button runs with a server up and tearDown has
    // one to stop.
    server = ContentServer.start(8765, new File("stubs/content"));

    preferences.findViewById(R.id.button).performClick();
    Intent settings = shadowOf(preferences).getNextStartedActivity();
    assertEquals(WallpaperSettingsActivity.class.getName(), settings.getComponent().getClassName());
  }
}
