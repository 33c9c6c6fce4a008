/*
 * Checks the NFC shortcut helper in two ways: the label and icon that getActionLabel reports for
 * whatever action is stored for an artist, and the single activity, toggle or nothing that
 * handleAction produces. Each test stores an action through ArtistPreferences, calls the helper
 * through run, and reads back the one Intent that Robolectric recorded as started. Package-manager
 * entries and activity checks are switched on around the cases that depend on what is installed.
 * Activity checks must be switched off again after each such case, because later runs expect
 * unresolved intents to be recorded, not refused.
 */
package com.google.android.apps.live_case.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.activity.AboutPartnerActivity;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.model.AppItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The rules the NFC shortcut rests on: the label of the stored action, and running it. */
@RunWith(RobolectricTestRunner.class)
public class NfcOptionUtilityTest {

  private Application app;
  /**
   * The context that handleAction starts activities from, so getNextStartedActivity on its shadow
   * can hand back what was started.
   */
  private Activity activity;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    activity = Robolectric.setupActivity(Activity.class);
  }

  @Test
  public void labelAndIconOfEachStoredActionAndOfNone() {
    // Nothing stored: the artist's default; no artist: not configured.
    assertLabel("Current: Music feed", R.drawable.nfc_ic_play_unselected, ArtistId.SKRILLEX);
    assertLabel("No shortcut set", R.drawable.nfc_ic_btnlogo, ArtistId.NONE);

    // Each row is a stored action resource, the label expected for it and the icon expected for
    // it. All rows are stored for ARTIST3, so the label follows the stored action and not the
    // artist. The disabled row shows that an explicit "disabled" reads the same as having no
    // artist.
    Object[][] stored = {
        {R.string.nfc_action_type_wifi, "Current: Toggle Wi-Fi", R.drawable.nfc_ic_wifi_unselected},
        {R.string.nfc_action_type_earth, "Current: Open Earth",
            R.drawable.nfc_ic_starmaps_unselected},
        {R.string.nfc_action_type_skymaps, "Current: Open Sky Map",
            R.drawable.nfc_ic_starmaps_unselected},
        {R.string.nfc_action_type_camera, "Current: Open camera",
            R.drawable.nfc_ic_camera_unselected},
        {R.string.nfc_action_type_flashlight, "Current: Toggle flashlight",
            R.drawable.nfc_ic_flashlight_unselected},
        {R.string.nfc_action_type_disabled, "No shortcut set", R.drawable.nfc_ic_btnlogo},
        {R.string.skrillex_nfc_action_type_website, "Current: Launch Skrillex's website",
            R.drawable.nfc_ic_website_unselected},
        {R.string.jeff_koons_nfc_action_type_find_museum, "Current: Find museums",
            R.drawable.nfc_ic_find_museums_unselected},
        {R.string.jeff_koons_nfc_action_type_experience_art, "Current: Experience art",
            R.drawable.nfc_ic_vreality_unselected},
        {R.string.jeff_koons_nfc_action_type_koons_collection, "Current: Koons collection",
            R.drawable.nfc_ic_koons_collection},
        {R.string.jeremy_scott_nfc_action_type_show_input, "Current: Choose keyboard",
            R.drawable.nfc_ic_koons_collection},
        {R.string.jeremy_scott_nfc_action_type_show_website,
            "Current: Open " + app.getString(R.string.jeremy_scott_nfc),
            R.drawable.nfc_ic_news_weather_unselected},
    };
    for (Object[] row : stored) {
      // Each call overwrites the action the previous row stored, so every row is checked on its
      // own.
      ArtistPreferences.setNfcAction(app, ArtistId.ARTIST3, (Integer) row[0]);
      assertLabel((String) row[1], (Integer) row[2], ArtistId.ARTIST3);
    }

    // The AppItem's description is what ends up as the package id in the launch and store intents,
    // as the next test shows with com.example.maps.
    AppItem maps = new AppItem();
    maps.setName("Maps");
    maps.setDescription("com.example.maps");
    // Saving an app is enough for the label to name it, even though the last row left show_website
    // stored.
    ArtistPreferences.saveAppToLaunch(app, ArtistId.ARTIST3, maps);
    assertLabel("Current: Maps", R.drawable.nfc_ic_apps_unselected, ArtistId.ARTIST3);
  }

  @Test
  public void theStoredAppIsLaunchedOrItsStorePageShown() {
    AppItem maps = new AppItem();
    maps.setName("Maps");
    maps.setDescription("com.example.maps");
    // Stored for SKRILLEX, whose label test falls back to the music feed when nothing is stored,
    // so the saved app is what changes the outcome.
    ArtistPreferences.saveAppToLaunch(app, ArtistId.SKRILLEX, maps);

    // Not installed: the store app's page; with no store app, the store's web page.
    assertEquals("market://details?id=com.example.maps", run(ArtistId.SKRILLEX).getDataString());
    // With activity checks on, starting an intent that no activity resolves fails. The market
    // intent has no handler, so the helper goes on to the store's web page, and the browser
    // registered below is the only thing that resolves it.
    shadowOf(app).checkActivities(true);
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "com.example.browser";
    browser.activityInfo.name = "Browser";
    Intent web = new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://play.google.com/store/apps/details?id=com.example.maps"));
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
    assertEquals(web.getData(), run(ArtistId.SKRILLEX).getData());
    // Turned off again so that the next run is recorded even before the app is installed.
    shadowOf(app).checkActivities(false);

    // Once the package has a MAIN/LAUNCHER activity, that component is started instead of either
    // store page.
    assertEquals(installLaunchable("com.example.maps"), run(ArtistId.SKRILLEX).getComponent());
  }

  @Test
  public void wifiAndTheFlashlightAreToggled() {
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    wifi.setWifiEnabled(true);
    // A toggle starts no activity, so run returns null. The effect shows only on the WifiManager.
    assertNull(run(ArtistId.JEFF_KOONS, R.string.nfc_action_type_wifi));
    assertFalse(wifi.isWifiEnabled());
    // The wifi action is still stored, so a second run flips the radio back on.
    assertNull(run(ArtistId.JEFF_KOONS));
    assertTrue(wifi.isWifiEnabled());

    // The torch of the first camera that has a flash.
    CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    // Camera "0" has no FLASH_INFO_AVAILABLE entry, so the torch is expected on camera "1" rather
    // than on the first camera listed.
    shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
    shadowOf(cameras).addCamera("1", withFlash);
    assertNull(run(ArtistId.JEFF_KOONS, R.string.nfc_action_type_flashlight));
    // Checked through the CameraManager shadow, since turning on the torch starts no activity.
    assertTrue(shadowOf(cameras).getTorchMode("1"));
    assertNull(run(ArtistId.JEFF_KOONS));
    assertFalse(shadowOf(cameras).getTorchMode("1"));
  }

  @Test
  public void eachOtherActionStartsItsIntent() {
    // The fine-location grant and the last known GPS fix at 37.5, -122.25 are what the Earth
    // action turns into the geo URI checked below.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(37.5);
    here.setLongitude(-122.25);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

    // No Google Camera: the capture intent, which the phone's camera app takes (DEFAULT only).
    ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
    IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
    // The DEFAULT category is required: the check below resolves with MATCH_DEFAULT_ONLY, which
    // ignores filters without it.
    capture.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    // Activity checks are on only around the camera run, so the started intent must really resolve
    // to the registered capture activity.
    shadowOf(app).checkActivities(true);
    Intent shot = run(ArtistId.SKRILLEX, R.string.nfc_action_type_camera);
    shadowOf(app).checkActivities(false);
    assertEquals(camera.getClassName(), app.getPackageManager()
        .resolveActivity(shot, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    // Earth is not installed yet, so its action opens the store web page for the package named by
    // R.string.earth_package.
    String earth = app.getString(R.string.earth_package);
    assertEquals("http://play.google.com/store/apps/details?id=" + earth,
        run(ArtistId.SKRILLEX, R.string.nfc_action_type_earth).getDataString());
    // After installing a launcher activity for the Earth package, the same action launches it with
    // the current location as a geo URI.
    ComponentName earthMain = installLaunchable(earth);
    Intent flight = run(ArtistId.SKRILLEX, R.string.nfc_action_type_earth);
    assertEquals(earthMain, flight.getComponent());
    assertEquals("geo:37.5,-122.25", flight.getDataString());

    // The artists' own actions.
    assertEquals(app.getString(R.string.skrillex_artist_website),
        run(ArtistId.SKRILLEX, R.string.skrillex_nfc_action_type_website).getDataString());
    // The JEFF_KOONS actions: the collection opens AboutPartnerActivity inside this app, the
    // museum search is a geo query pinned to the maps package, and the art experience opens an
    // https page.
    Intent collection =
        run(ArtistId.JEFF_KOONS, R.string.jeff_koons_nfc_action_type_koons_collection);
    assertEquals(AboutPartnerActivity.class.getName(), collection.getComponent().getClassName());
    Intent museums = run(ArtistId.JEFF_KOONS, R.string.jeff_koons_nfc_action_type_find_museum);
    assertEquals("geo:0,0?q=museums", museums.getDataString());
    assertEquals("com.google.android.apps.maps", museums.getPackage());
    assertEquals("https", run(ArtistId.JEFF_KOONS,
        R.string.jeff_koons_nfc_action_type_experience_art).getData().getScheme());
    assertEquals(app.getString(R.string.jeremy_scott_nfc_website_url),
        run(ArtistId.ARTIST3, R.string.jeremy_scott_nfc_action_type_show_website).getDataString());

    // The keyboard picker and "disabled" start nothing.
    assertNull(run(ArtistId.ARTIST3, R.string.jeremy_scott_nfc_action_type_show_input));
    // Disabled ends the list, so the action stored for ARTIST3 afterwards is one that starts
    // nothing.
    assertNull(run(ArtistId.ARTIST3, R.string.nfc_action_type_disabled));
  }

  /**
   * Registers packageName.Main with a MAIN/LAUNCHER filter, so a launch-intent lookup for the
   * package finds it. For example, "com.example.maps" gives com.example.maps.Main, the component
   * the launch tests compare against.
   */
  private ComponentName installLaunchable(String packageName) {
    ComponentName main = new ComponentName(packageName, packageName + ".Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    return main;
  }

  /**
   * Compares icons by resource entry name, so a failure prints drawable names instead of resource
   * ids.
   */
  private void assertLabel(String label, int icon, ArtistId artist) {
    NfcOptionUtility.ActionLabel shown = NfcOptionUtility.getActionLabel(app, artist);
    assertEquals(label, shown.label);
    assertEquals(app.getResources().getResourceEntryName(icon),
        app.getResources().getResourceEntryName(shown.iconRes));
  }

  /** Stores the action, runs it when the case is held, and returns what it started. */
  private Intent run(ArtistId artist, int action) {
    // Overwrites whatever action the artist had stored, so the run that follows always uses this
    // one.
    ArtistPreferences.setNfcAction(app, artist, action);
    return run(artist);
  }

  /** Runs the artist's stored action and returns the one activity it started, if any. */
  private Intent run(ArtistId artist) {
    // handleAction may start at most one activity. The second getNextStartedActivity must be null,
    // so an action that starts two intents fails here.
    NfcOptionUtility.handleAction(activity, artist);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertNull(shadowOf(activity).getNextStartedActivity());
    return started;
  }
}
