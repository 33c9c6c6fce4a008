/*
 * Follows the NFC shortcut from choosing to running: the home card and onboarding's NFC step open
 * NfcConfigurationOptionActivity, its "Launch app" row hands off to ApplicationChoiceListActivity
 * with its search, and a held case makes HomeActivity run the stored action. Each screen is built
 * from the intent the previous one recorded, so every hop checks both the extras sent and the
 * screen that receives them. Choices are read back through ArtistPreferences. row and titles find
 * views by their visible titles, so a changed label string breaks these lookups.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.FlowPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The NFC shortcut jobs through the app: choosing the action on its screen (and an app to launch
 * from the searchable list), and running it when a confirmed case is held to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcShortcutJobTest {

  private Context context;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    // Declares NFC hardware so the screens see an NFC-capable device.
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
  }

  @Test
  @Config(qualifiers = "h2000dp") // a screen tall enough for every home card
  public void aTappedActionIsStoredAndShownOnTheHomeCard() {
    confirmAndOnboard(ArtistId.SKRILLEX);
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // Before any pick, SKRILLEX's card shows "Music feed".
    assertEquals("Current: Music feed", nfcCardLabel(home.get()));

    home.get().findViewById(R.id.edit_nfc_settings).performClick();
    // The shortcut intent the card sent is used to build the choices screen.
    Intent shortcut = shadowOf(home.get()).getNextStartedActivity();
    // Home is paused and stopped, as when the new screen covers it, so resuming it later refreshes
    // the card.
    home.pause().stop();
    NfcConfigurationOptionActivity screen =
        Robolectric.buildActivity(NfcConfigurationOptionActivity.class, shortcut).setup().get();
    // The artist's own choices, then the common ones; the stored one is selected.
    assertTrue(row(screen, "Music feed").isActivated());
    assertFalse(row(screen, "Open Sky Map").isActivated());
    // Outside onboarding a tap stores the action and shows a toast, and the screen stays open.
    row(screen, "Toggle Wi-Fi").performClick();

    // The action is stored as the string "wifi".
    assertEquals("wifi", ArtistPreferences.getNfcAction(context, ArtistId.SKRILLEX));
    assertEquals(context.getString(R.string.nfc_action_message_wifi),
        ShadowToast.getTextOfLatestToast());
    assertFalse(screen.isFinishing());
    // Bringing Home back to the front makes its card show the new pick.
    home.restart().start().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Current: Toggle Wi-Fi", nfcCardLabel(home.get()));
  }

  @Test
  public void fromOnboardingAPickMarksTheStepAndGoesHome() {
    // SKRILLEX's onboarding, at its NFC step.
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.SKRILLEX);
    // The terms flag is kept in the shared default preferences, while the three steps below are
    // flags per artist; with all of them set, onboarding opens at its NFC step.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(context.getString(R.string.pref_onboarding_tos_complete), true).commit();
    for (int step : new int[] {R.string.pref_onboarding_getstarted_complete,
        R.string.pref_onboarding_notifications_complete,
        R.string.pref_onboarding_wallpapers_complete}) {
      ArtistPreferences.setPrefFlag(context, ArtistId.SKRILLEX, context.getString(step), true);
    }
    OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class,
        new Intent(context, OnboardingActivity.class)
            .putExtra(context.getString(R.string.nfc_case_style), "SKRILLEX")).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The yes button starts the choices screen, built from the intent it recorded.
    onboarding.findViewById(R.id.yes_button).performClick();
    NfcConfigurationOptionActivity screen = Robolectric.buildActivity(
        NfcConfigurationOptionActivity.class, shadowOf(onboarding).getNextStartedActivity())
        .setup().get();

    // From onboarding, a pick also marks pref_onboarding_nfc_complete, starts Home and finishes
    // the screen, as asserted below.
    row(screen, "Open camera").performClick();

    assertEquals("camera", ArtistPreferences.getNfcAction(context, ArtistId.SKRILLEX));
    assertTrue(ArtistPreferences.isPrefFlagSet(context,
        context.getString(R.string.pref_onboarding_nfc_complete), ArtistId.SKRILLEX));
    assertEquals(HomeActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void launchAppOpensTheSearchableAppListAndStoresThePick() throws Exception {
    // During onboarding: JEFF_KOONS has an audio step after this one, so onboarding is not
    // complete yet and the choices are opened for the NFC setup.
    CaseConfirmationPrefs.markConfirmed(context, ArtistId.JEFF_KOONS);
    // Three launchable packages, besides the app itself, for the list to find.
    installApp("com.example.maps", "Maps");
    installApp("com.example.mail", "Mail");
    installApp("com.example.music", "Music");
    ActivityController<NfcConfigurationOptionActivity> choices = Robolectric.buildActivity(
        NfcConfigurationOptionActivity.class,
        shortcutIntent(ArtistId.JEFF_KOONS).putExtra("setupNFC", true)).setup();
    NfcConfigurationOptionActivity screen = choices.get();

    row(screen, "Launch app").performClick();

    Intent picker = shadowOf(screen).getNextStartedActivity();
    // The list receives the artist as its enum name under "caseStyle", not as an ordinal.
    assertEquals("JEFF_KOONS", picker.getStringExtra("caseStyle"));
    ApplicationChoiceListActivity list =
        Robolectric.buildActivity(ApplicationChoiceListActivity.class, picker).setup().get();
    // It stays open (part of the NFC setup), and lists the launchable apps.
    assertFalse(list.isFinishing());
    ListView apps = (ListView) list.findViewById(R.id.list);
    // The list fills off the main thread; this polls up to 200 times 10 ms, about two seconds,
    // idling the looper so the posted results arrive, and stops early once the adapter has rows.
    for (int i = 0; i < 200 && apps.getAdapter().getCount() == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Launchable apps, by name: this one's own and the three.
    assertEquals("[Live Case, Mail, Maps, Music]", titles(apps));

    SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu()
        .findItem(R.id.grid_default_search).getActionView();
    // Matching ignores case: "ma" keeps Mail and Maps, and the submitted "MAP" below keeps Maps
    // alone.
    search.setQuery("ma", false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[Mail, Maps]", titles(apps));
    search.setQuery("", false);
    shadowOf(Looper.getMainLooper()).idle();
    // An empty query restores all four apps.
    assertEquals(4, apps.getAdapter().getCount());
    search.setQuery("MAP", true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[Maps]", titles(apps));
    // The only row left is Maps; picking it stores the "app" action and the package name, and
    // closes the list.
    shadowOf(apps).performItemClick(0);

    assertTrue(list.isFinishing());
    assertEquals("app", ArtistPreferences.getNfcAction(context, ArtistId.JEFF_KOONS));
    assertEquals("com.example.maps",
        ArtistPreferences.getAppToLaunch(context, ArtistId.JEFF_KOONS));
    // Back on the choices, the launch-app entry names the app and is selected.
    choices.pause().stop().restart().start().resume();
    assertTrue(row(screen, "Launch app : Maps").isActivated());
  }

  @Test
  public void holdingTheCaseRunsTheChosenAction() {
    confirmAndOnboard(ArtistId.JEFF_KOONS);
    // setNfcAction takes the action's string resource id.
    ArtistPreferences.setNfcAction(context, ArtistId.JEFF_KOONS, R.string.nfc_action_type_wifi);
    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // Wi-Fi starts off, so finding it on proves the action ran.
    wifi.setWifiEnabled(false);
    ActivityController<HomeActivity> inFront =
        Robolectric.buildActivity(HomeActivity.class).setup();

    // A tag delivered to the running Home runs the action in place, and Home stays open.
    inFront.newIntent(heldCase(context, "2"));
    assertTrue(wifi.isWifiEnabled());
    assertFalse(inFront.get().isFinishing());

    // With the app closed, the tag starts it: the artist's own action runs and it closes again.
    ArtistPreferences.setNfcAction(context, ArtistId.JEFF_KOONS,
        R.string.jeff_koons_nfc_action_type_koons_collection);
    HomeActivity started =
        Robolectric.buildActivity(HomeActivity.class, heldCase(context, "2")).setup().get();
    Intent news = shadowOf(started).getNextStartedActivity();
    assertEquals(AboutPartnerActivity.class.getName(), news.getComponent().getClassName());
    assertEquals(ArtistId.JEFF_KOONS.ordinal(), news.getIntExtra("caseOrdinal", -1));
    assertTrue(started.isFinishing());
  }

  private void confirmAndOnboard(ArtistId artist) {
    CaseConfirmationPrefs.markConfirmed(context, artist);
    // Also records that the app was initialised from NFC, which HomeJobTest's helper of the same
    // name does not.
    FlowPreferences.setAppInitialisedFromNfc(context);
    ArtistPreferences.setPrefFlag(context, artist, context.getString(R.string.onboarding_complete),
        true);
  }

  private static String nfcCardLabel(HomeActivity home) {
    // The card is the button's parent, and its subhead holds the "Current: …" label.
    View card = (View) home.findViewById(R.id.edit_nfc_settings).getParent();
    return ((TextView) card.findViewById(R.id.subhead_text)).getText().toString();
  }

  private Intent shortcutIntent(ArtistId artist) {
    // As the home card and onboarding send it.
    return new Intent(context, NfcConfigurationOptionActivity.class)
        .putExtra("case styles", artist.ordinal());
  }

  /** The row of the choices list whose title reads the given text. */
  private static View row(NfcConfigurationOptionActivity screen, String title) {
    RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
    // A fixed 480 by 4000 measure lays out every row as a child before the search.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(R.id.title);
      // contentEquals compares the CharSequence by content; rows without a title view are skipped.
      if (text != null && title.contentEquals(text.getText())) {
        return list.getChildAt(i);
      }
    }
    // A missing row fails with its title rather than a null.
    throw new AssertionError("no row " + title);
  }

  /** The titles that the app list's rows show. */
  private static String titles(ListView list) {
    List<CharSequence> titles = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each row is built straight from the adapter with no recycled view, so rows that are
      // off-screen are read too.
      View row = list.getAdapter().getView(i, null, list);
      titles.add(((TextView) row.findViewById(R.id.title)).getText());
    }
    return titles.toString();
  }

  private void installApp(String packageName, String label) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    // nonLocalizedLabel gives the app its label without any resources.
    info.applicationInfo.nonLocalizedLabel = label;
    shadowOf(context.getPackageManager()).installPackage(info);
    ComponentName main = new ComponentName(packageName, packageName + ".Main");
    shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    // The MAIN/LAUNCHER filter is what makes the package show up among launchable apps.
    shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
  }

  /** The case held to the phone: the tag with a record of the app's MIME type. */
  public static Intent heldCase(Context context, String payload) {
    // Unlike chip in CaseConfirmationTest, this tag has a single MIME record, no EXTRA_ID, and
    // passes its messages as an NdefMessage array.
    NdefMessage message = new NdefMessage(NdefRecord.createMime(
        context.getString(R.string.nfc_mime_type), payload.getBytes()));
    Bundle ndef = new Bundle();
    ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
    // Extras the Ndef technology reads: maximum size, read-only state and Type 2 format.
    ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
    ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
    ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
    Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF},
        new Bundle[] {ndef}, 0L);
    return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .setType(context.getString(R.string.nfc_mime_type))
        .putExtra(NfcAdapter.EXTRA_TAG, tag)
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
  }
}
