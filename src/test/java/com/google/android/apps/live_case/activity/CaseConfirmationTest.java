/*
 * Drives HomeActivity through its two entries: a launcher start, which shows the dialog fragment
 * tagged "GATEKEEPER" with its pager of three pages, and an ACTION_NDEF_DISCOVERED intent from
 * chip, whose records decide which ArtistId CaseConfirmationPrefs records as confirmed. Every case
 * starts Home through launch, which skips the visible lifecycle when onCreate already finished the
 * activity and idles the main looper so posted work has run before anything is asserted. Confirmed
 * cases live in the application's default SharedPreferences and persist within one test, so loops
 * clear them between rows.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's gate: the launcher's first start, and a case held to the phone (the NDEF intent
 * Android sends) confirming its artist.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseConfirmationTest {

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Declares NFC hardware on the shadow package manager, so code that checks for the feature
    // sees an NFC device.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
  }

  @Test
  public void firstStartShowsGatekeeperFirstPageAndNfcOffDialog() {
    // With the adapter off, the first start must also raise the NFC-disabled alert.
    setNfcEnabled(false);
    // The launcher intent is resolved from the manifest, so this also checks that Home is the
    // MAIN/LAUNCHER entry.
    HomeActivity home = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
        .get();

    ViewPager pages = gatekeeperPages(home);
    assertEquals(0, pages.getCurrentItem());
    Button next = (Button) gatekeeper(home).getView().findViewById(R.id.next_button);
    assertEquals(app.getString(R.string.get_started), next.getText().toString());
    // Reads the most recently shown AlertDialog, which on this start must be the NFC warning.
    AlertDialog nfcOff = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(nfcOff.isShowing());
    assertEquals(app.getString(R.string.warning_nfc_disabled_title),
        shadowOf(nfcOff).getTitle().toString());
    // Every page keeps the room above its button, with or without the store link below it.
    for (int page = 0; page < 3; page++) {
      // Pages are indexed 0 to 2, and each click must move exactly one page on.
      assertEquals(page, pages.getCurrentItem());
      assertPagesHaveRoom(home);
      next.performClick();
      // Lets the pager's page change run before the next page is checked.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void caseHeldToThePhoneConfirmsItsArtistAndStartsItsOnboarding() {
    // Payload "3" maps to ARTIST3, as the table in payloadIsNormalisedToAnArtistCode also shows.
    Intent ndef = chip(mime("3"));
    // Checks that the manifest's filter for the app's MIME type routes the tag to HomeActivity.
    ResolveInfo target = app.getPackageManager().resolveActivity(ndef, 0);
    assertEquals(HomeActivity.class.getName(), target.activityInfo.name);

    // Home finishes in onCreate here (asserted below), so launch never starts or resumes it.
    HomeActivity home = launch(ndef).get();

    assertEquals(Collections.singletonList(ArtistId.ARTIST3),
        CaseConfirmationPrefs.getConfirmedCases(app));
    // getNextStartedActivity takes the first intent Home started off the shadow's queue.
    Intent onboarding = shadowOf(home).getNextStartedActivity();
    assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
    // The artist travels as its enum name under the key held in the nfc_case_style string
    // resource.
    assertEquals("ARTIST3", onboarding.getStringExtra(app.getString(R.string.nfc_case_style)));
    assertTrue(home.isFinishing());
  }

  @Test
  public void caseHeldOverTheGatekeeperMovesItToItsLastPageThenOnboarding() {
    // NFC is on, so no NFC-disabled alert stands over the gatekeeper.
    setNfcEnabled(true);
    ActivityController<HomeActivity> controller =
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    HomeActivity home = controller.get();
    assertEquals(0, gatekeeperPages(home).getCurrentItem());

    // newIntent delivers the tag to the running instance, as onNewIntent does, rather than
    // starting a second Home.
    controller.newIntent(chip(mime("2")));
    shadowOf(Looper.getMainLooper()).idle();

    // Payload "2" confirms JEFF_KOONS.
    assertTrue(CaseConfirmationPrefs.isConfirmed(app, ArtistId.JEFF_KOONS));
    // The pager jumps from page 0 straight to the last page, index 2.
    assertEquals(2, gatekeeperPages(home).getCurrentItem());
    assertPagesHaveRoom(home);
    // The next button on the last page starts onboarding for the artist just confirmed.
    gatekeeper(home).getView().findViewById(R.id.next_button).performClick();
    Intent onboarding = shadowOf(home).getNextStartedActivity();
    assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
    assertEquals("JEFF_KOONS", onboarding.getStringExtra(app.getString(R.string.nfc_case_style)));
  }

  @Test
  public void payloadIsNormalisedToAnArtistCode() {
    // Rows pair a payload with the artist it must confirm, null meaning nothing is recorded; for
    // example " 2 " is trimmed to JEFF_KOONS, "0" joins "1" as SKRILLEX, and "1|0042" confirms
    // nothing.
    Object[][] cases = {
        {"1", ArtistId.SKRILLEX}, {"0", ArtistId.SKRILLEX},
        {"2", ArtistId.JEFF_KOONS}, {" 2 ", ArtistId.JEFF_KOONS}, {"en", ArtistId.JEFF_KOONS},
        {"", ArtistId.JEFF_KOONS}, {"3", ArtistId.ARTIST3},
        // The "code|case id" form: code 3 or 2, or the ARTIST3 case id, gives ARTIST3.
        {"3|0042", ArtistId.ARTIST3}, {"2|0042", ArtistId.ARTIST3},
        {"9|" + app.getString(R.string.artist3_case_id_extension), ArtistId.ARTIST3},
        {"1|0042", null}, {"12345", null}, {"7", null},
    };
    for (Object[] c : cases) {
      // Confirmed cases accumulate in the default preferences, so each row starts from empty;
      // commit writes synchronously before Home reads them.
      PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
      launch(chip(mime((String) c[0])));
      List<ArtistId> expected = c[1] == null
          ? Collections.<ArtistId>emptyList() : Collections.singletonList((ArtistId) c[1]);
      // The message names the payload, so a failing row identifies itself.
      assertEquals("payload '" + c[0] + "'", expected, CaseConfirmationPrefs.getConfirmedCases(app));
    }
  }

  @Test
  public void textRecordIsDecodedAndABadOneRefused() {
    // UTF-8 and UTF-16 Text records are read after the status byte and language code.
    launch(chip(mime(""), NdefRecord.createTextRecord("en", "3")));
    // The MIME record is empty, yet ARTIST3 is confirmed from the Text record's "3", whereas an
    // empty MIME payload alone gives JEFF_KOONS in the table above.
    assertEquals(Collections.singletonList(ArtistId.ARTIST3), CaseConfirmationPrefs.getConfirmedCases(app));
    // Java's "UTF-16" encoder writes a byte-order mark before the big-endian text, so "1" becomes
    // four bytes and the payload seven.
    byte[] utf16 = "1".getBytes(Charset.forName("UTF-16"));
    byte[] payload = new byte[3 + utf16.length];
    // Status byte of a Text record: bit 7 set marks UTF-16, the low bits give the language code
    // length of 2.
    payload[0] = (byte) (0x80 | 2);
    payload[1] = 'e';
    payload[2] = 'n';
    System.arraycopy(utf16, 0, payload, 3, utf16.length);
    launch(chip(mime(""), text(payload)));
    // Decoded as UTF-16 the text is "1", which confirms SKRILLEX.
    assertTrue(CaseConfirmationPrefs.isConfirmed(app, ArtistId.SKRILLEX));

    // No status byte, or a language code longer than the record: "Failed to read chip".
    for (byte[] bad : new byte[][] {{}, {5, 'e', 'n'}}) {
      PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
      // Clears earlier toasts so the assertion sees only this row's message.
      ShadowToast.reset();
      launch(chip(mime("3"), text(bad)));
      assertEquals("Failed to read chip", ShadowToast.getTextOfLatestToast());
      assertEquals(Collections.<ArtistId>emptyList(), CaseConfirmationPrefs.getConfirmedCases(app));
    }
  }

  @Test
  public void caseHeldOverARouteBackToTheGatekeeperConfirmsOnlyItself() {
    setNfcEnabled(true);
    // JEFF_KOONS is confirmed and onboarded beforehand, so the launcher start opens the home
    // without the gatekeeper, as asserted below.
    CaseConfirmationPrefs.markConfirmed(app, ArtistId.JEFF_KOONS);
    ArtistPreferences.setPrefFlag(app, ArtistId.JEFF_KOONS, app.getString(R.string.onboarding_complete), true);
    ActivityController<HomeActivity> controller =
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    HomeActivity home = controller.get();
    assertNull(home.getSupportFragmentManager().findFragmentByTag("GATEKEEPER"));
    // A result under a request code Home does not handle routes back to the gatekeeper.
    home.onActivityResult(1, HomeActivity.RESULT_OK, null);
    // Runs the posted fragment transaction that shows the gatekeeper.
    shadowOf(Looper.getMainLooper()).idle();
    // Called only for its check: gatekeeper asserts that the dialog fragment is now present and
    // showing.
    gatekeeperPages(home);

    // Payload "2" is the case already confirmed: the list must stay a single entry, with no
    // duplicate, and the gatekeeper must close.
    controller.newIntent(chip(mime("2")));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Collections.singletonList(ArtistId.JEFF_KOONS),
        CaseConfirmationPrefs.getConfirmedCases(app));
    assertNull(home.getSupportFragmentManager().findFragmentByTag("GATEKEEPER"));
  }

  @Test
  public void caseConfirmedByItsTagEndsTheFirstTimeFlow() {
    setNfcEnabled(true);
    // Confirms ARTIST3 from its tag; that Home finishes in onCreate.
    launch(chip(mime("3")));
    ArtistPreferences.setPrefFlag(app, ArtistId.ARTIST3, app.getString(R.string.onboarding_complete), true);
    HomeActivity home =
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    // Back from the wallpaper chooser that the wallpaper card opens.
    home.onActivityResult(55555, HomeActivity.RESULT_OK, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(home.getSupportFragmentManager().findFragmentByTag("GATEKEEPER"));
  }

  /** Starts Home as Android does: one that finishes in onCreate is not shown. */
  private ActivityController<HomeActivity> launch(Intent intent) {
    ActivityController<HomeActivity> controller =
        Robolectric.buildActivity(HomeActivity.class, intent).create();
    // Robolectric would otherwise take an activity that finished in onCreate through start and
    // resume, which the platform does not do.
    if (!controller.get().isFinishing()) {
      // postCreate gets null because there is no saved state to restore.
      controller.start().postCreate(null).resume().visible();
    }
    // Runs work Home posted to the main looper, such as fragment transactions and dialogs, before
    // the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  private void setNfcEnabled(boolean enabled) {
    // Sets what the shadow adapter's isEnabled reports to Home.
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
  }

  private static DialogFragment gatekeeper(HomeActivity home) {
    // A missing fragment is null and fails on getDialog; a present one must also have its dialog
    // showing.
    DialogFragment gatekeeper =
        (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("GATEKEEPER");
    assertTrue(gatekeeper.getDialog().isShowing());
    return gatekeeper;
  }

  private static ViewPager gatekeeperPages(HomeActivity home) {
    return (ViewPager) gatekeeper(home).getView().findViewById(R.id.viewpager);
  }

  private static void assertPagesHaveRoom(HomeActivity home) {
    ViewPager pages = gatekeeperPages(home);
    View next = gatekeeper(home).getView().findViewById(R.id.next_button);
    // A positive height shows the pager was laid out with room at all.
    assertTrue("pager height " + pages.getHeight(), pages.getHeight() > 0);
    // The pager's bottom edge may not pass the next button's top, so the button never covers page
    // content.
    assertTrue(pages.getBottom() <= next.getTop());
  }

  private NdefRecord mime(String payload) {
    // getBytes uses the default charset; the ASCII payloads used here encode to the same bytes
    // under any common one.
    return NdefRecord.createMime(app.getString(R.string.nfc_mime_type), payload.getBytes());
  }

  private static NdefRecord text(byte[] payload) {
    // A raw well-known Text record with no id; its payload is passed through unchecked, so
    // malformed bytes reach the app's parser.
    return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, payload);
  }

  /** The intent Android sends for a tag whose first record has the app's MIME type. */
  private Intent chip(NdefRecord... records) {
    // NdefMessage needs at least one record; every call here passes one or two.
    NdefMessage message = new NdefMessage(records);
    Bundle ndef = new Bundle();
    ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
    // Extras the Ndef technology reads from the tag: its maximum size, read-only state and Type 2
    // format.
    ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
    ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
    ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
    byte[] id = {4, 1, 2, 3};
    // Builds a tag offering only the NDEF technology, carrying the extras above.
    Tag tag = Tag.createMockTag(id, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0L);
    // The type must match the manifest filter; the records themselves reach the app through
    // EXTRA_NDEF_MESSAGES.
    return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .setType(app.getString(R.string.nfc_mime_type))
        .putExtra(NfcAdapter.EXTRA_TAG, tag)
        .putExtra(NfcAdapter.EXTRA_ID, id)
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
  }
}
