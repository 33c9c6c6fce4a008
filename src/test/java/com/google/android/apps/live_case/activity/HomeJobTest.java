/*
 * Starts HomeActivity with cases already confirmed and onboarded in preferences, then reads its
 * tabs, the cards on each pager page, and the intents, results, permission requests and dialogs
 * that clicks produce. confirmAndOnboard and startHome are package-level statics, so other classes
 * in the package can build the same state. Preferences are always written before startHome, which
 * takes Home through create, start and resume and then idles the main looper. cards lays a
 * RecyclerView out far taller than any screen, so every card is bound before its headline is read.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.WallpaperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen with confirmed cases: tabs, cards, the wallpaper card and the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

  private Context context;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    // Declares NFC hardware so Home sees an NFC-capable device.
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
  }

  /** A case confirmed by NFC and onboarded, as the app records them. */
  static void confirmAndOnboard(Context context, ArtistId artist) {
    CaseConfirmationPrefs.markConfirmed(context, artist);
    // Marks the artist's onboarding done as well as confirming the case, so Home opens on the
    // artist's cards.
    ArtistPreferences.setPrefFlag(context, artist, context.getString(R.string.onboarding_complete), true);
  }

  static HomeActivity startHome(Intent intent) {
    // setup() runs create, start, postCreate, resume and visible in order; the looper is then
    // idled so posted work has run.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return home;
  }

  /** The cards of the page's list, laid out tall enough to bind them all: holder class and headline. */
  static List<String> cards(RecyclerView list) {
    // A fixed 1080 by 20000 measure makes the list lay out every item as a child; at normal height
    // only the visible cards would be bound and the list returned would be cut short.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 20000);
    List<String> cards = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      // Each entry reads like "ArtistViewHolder: About Skrillex", holder class then headline.
      RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
      // Every card layout needs a headline_text view, or this throws.
      TextView headline = (TextView) holder.itemView.findViewById(R.id.headline_text);
      cards.add(holder.getClass().getSimpleName() + ": " + headline.getText());
    }
    return cards;
  }

  @Test
  public void twoCasesShowBothTabsAndEachArtistsCardsInOrder() {
    confirmAndOnboard(context, ArtistId.SKRILLEX);
    confirmAndOnboard(context, ArtistId.JEFF_KOONS);
    HomeActivity home = startHome(new Intent(context, HomeActivity.class));

    TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
    assertEquals(View.VISIBLE, tabs.getVisibility());
    // Two confirmed cases give two tabs, in the order asserted below.
    assertEquals(2, tabs.getTabCount());
    assertEquals("Skrillex", tabs.getTabAt(0).getText().toString());
    assertEquals("Jeff Koons", tabs.getTabAt(1).getText().toString());

    // The pager's first two children are the two tabs' pages, each holding a RecyclerView.
    ViewPager pager = (ViewPager) home.findViewById(R.id.container);
    assertEquals(Arrays.asList("ArtistViewHolder: About Skrillex", "WallpaperViewHolder: Wallpapers",
            "NfcIconViewHolder: Shortcut"),
        cards((RecyclerView) pager.getChildAt(0)));
    // The JEFF_KOONS page opens with an audio card that the SKRILLEX page lacks.
    assertEquals(Arrays.asList("AudioViewHolder: Audio tour", "ArtistViewHolder: About Jeff Koons",
            "WallpaperViewHolder: Wallpapers", "NfcIconViewHolder: Shortcut"),
        cards((RecyclerView) pager.getChildAt(1)));

    // The cards of the second tab open their screens for that artist.
    RecyclerView koons = (RecyclerView) pager.getChildAt(1);
    // Searching inside the second page finds that page's button, so the started intent must carry
    // JEFF_KOONS.
    koons.findViewById(R.id.home_read_about_artist_button).performClick();
    Intent about = shadowOf(home).getNextStartedActivity();
    assertEquals(AboutPartnerActivity.class.getName(), about.getComponent().getClassName());
    // The about screen takes the ordinal under "caseOrdinal", the NFC screen below under "case
    // styles".
    assertEquals(ArtistId.JEFF_KOONS.ordinal(), about.getIntExtra("caseOrdinal", -1));
    koons.findViewById(R.id.edit_nfc_settings).performClick();
    Intent nfc = shadowOf(home).getNextStartedActivity();
    assertEquals(NfcConfigurationOptionActivity.class.getName(), nfc.getComponent().getClassName());
    assertEquals(ArtistId.JEFF_KOONS.ordinal(), nfc.getIntExtra("case styles", -1));
  }

  @Test
  public void wallpaperCardOpensTheChooserAndItsResultSetsTheArtist() {
    confirmAndOnboard(context, ArtistId.JEFF_KOONS);
    HomeActivity home = startHome(new Intent(context, HomeActivity.class));
    // One case: no tabs.
    assertEquals(View.GONE, home.findViewById(R.id.tabs).getVisibility());

    // Called for its layout alone, so the wallpaper card's button exists to be found.
    cards((RecyclerView) home.findViewById(R.id.recyclerView));
    TextView set = (TextView) home.findViewById(R.id.view_button);
    assertEquals("Set wallpaper", set.getText().toString());
    set.performClick();
    // The chooser is started for a result, which is fed back below.
    ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());

    // receiveResult routes the result to onActivityResult under the request code recorded for this
    // intent.
    shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, null);
    assertEquals(ArtistId.JEFF_KOONS, WallpaperUtils.getPreferredArtist(context));
    // The first broadcast the app sent must announce the wallpaper's new artist.
    Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals(context.getString(R.string.wallpaper_engine_change_broadcast), told.getAction());
    assertEquals("JEFF_KOONS",
        told.getStringExtra(context.getString(R.string.wallpaper_engine_broadcast_key)));
  }

  @Test
  public void wallpaperCardAsksForPermissionsFirstWhereTheArtistNeedsThem() {
    confirmAndOnboard(context, ArtistId.SKRILLEX);
    HomeActivity home = startHome(new Intent(context, HomeActivity.class));
    // SKRILLEX's wallpaper needs location access, so the click requests it first.
    home.findViewById(R.id.view_button).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
    assertTrue(Arrays.asList(request.requestedPermissions)
        .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    // The permission dialog, and not the chooser yet.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
        shadowOf(home).getNextStartedActivity().getAction());
    assertEquals(null, shadowOf(home).getNextStartedActivity());
  }

  @Test
  public void menuOpensPreferencesFaqTermsAndLicences() {
    confirmAndOnboard(context, ArtistId.SKRILLEX);
    HomeActivity home = startHome(new Intent(context, HomeActivity.class));

    // A RoboMenuItem with only an id drives the selection directly, without inflating the menu.
    home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_item_preferences));
    assertEquals(PreferencesActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());

    home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_item_faq));
    Intent faq = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, faq.getAction());
    // The FAQ opens as a web link; only its https scheme is checked.
    assertEquals("https", faq.getData().getScheme());

    home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_item_terms));
    // The terms appear as a Dialog that contains the tos view.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tos) != null);

    home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_item_open_source_licenses));
    // The licences dialog is a framework fragment, committed asynchronously, so the looper must
    // idle before findFragmentByTag can see it.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(home.getFragmentManager().findFragmentByTag("openSourceDialog") != null);
  }
}
