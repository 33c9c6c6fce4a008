/*
 * Checks that WallpaperSettingsActivity shows the settings of whichever artist the running
 * SkrillexWallpaper engine draws, and that those settings store what the wallpaper's downloads
 * read. startWallpaper brings the engine up as a host would. settingsScreen opens the settings
 * activity and returns its PreferenceFragment. firstSetting reads the first entry, which tells a
 * test whose settings are shown. Each test destroys its engine at the end.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.DayImages;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.wallpaper.SkrillexWallpaper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper's settings activity shows the settings of the artist the wallpaper draws. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsJobTest {

  /** The settings screen, opened as the wallpaper's Settings entry opens it. */
  private static PreferenceFragment settingsScreen() {
    WallpaperSettingsActivity settings =
        Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
    // Idling lets the fragment transaction commit before the fragment is looked up in the
    // container.
    shadowOf(Looper.getMainLooper()).idle();
    return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
  }

  /** The first preference of the settings screen: its title or summary. */
  private static String firstSetting() {
    PreferenceGroup category =
        (PreferenceGroup) settingsScreen().getPreferenceScreen().getPreference(0);
    // Uses the title when there is one and falls back to the summary. String.valueOf turns a value
    // of null into "null" instead of throwing.
    return String.valueOf(category.getPreference(0).getTitle() != null
        ? category.getPreference(0).getTitle() : category.getPreference(0).getSummary());
  }

  /** The host runs the set live wallpaper. */
  private static SkrillexWallpaper.SkrillexEngine startWallpaper() throws Exception {
    SkrillexWallpaper service = Robolectric.setupService(SkrillexWallpaper.class);
    SkrillexWallpaper.SkrillexEngine engine = (SkrillexWallpaper.SkrillexEngine) service.onCreateEngine();
    // The host's attach needs WallpaperManager, which doesn't load here: the engine gets its host
    // connection (not a preview), then onCreate as from attach.
    Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
    unsafe.setAccessible(true);
    // allocateInstance creates the wrapper without running any constructor. The instance is then
    // set into the engine's mIWallpaperEngine field.
    Object connection = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
        Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
    ReflectionHelpers.setField(engine, "mIWallpaperEngine", connection);
    // onCreate runs with the engine's own surface holder, standing in for the attach that is
    // skipped.
    engine.onCreate(engine.getSurfaceHolder());
    return engine;
  }

  @Test
  public void showsTheSettingsOfTheArtistTheWallpaperDraws() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    HomeJobTest.confirmAndOnboard(context, ArtistId.SKRILLEX);
    HomeJobTest.confirmAndOnboard(context, ArtistId.JEFF_KOONS);
    // Jeff Koons is preferred even though Skrillex was confirmed first. The settings must
    // therefore open with the Jeff Koons summary.
    WallpaperUtils.setPreferredArtist(context, ArtistId.JEFF_KOONS);
    SkrillexWallpaper.SkrillexEngine engine = startWallpaper();

    assertEquals(context.getString(R.string.jeff_koons_wallpaper_settings_summary), firstSetting());

    // The home screen's wallpaper card sets SKRILLEX and tells the engine.
    context.sendBroadcast(new Intent(context.getString(R.string.wallpaper_engine_change_broadcast))
        .putExtra(context.getString(R.string.wallpaper_engine_broadcast_key), "SKRILLEX"));
    // Idling delivers the broadcast. The next settings screen, opened as a new activity, must then
    // lead with Skrillex's wifi-only title.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(context.getString(R.string.skrillex_img_download_wifi_only_title), firstSetting());
    // Ends the engine this test started.
    engine.onDestroy();
  }

  @Test
  public void withNoPreferredArtistTheSkrillexWifiOnlyBoxIsTheOneTheDownloadsRead() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // No case yet: the engine draws SKRILLEX's default scene.
    SkrillexWallpaper.SkrillexEngine engine = startWallpaper();
    PreferenceFragment screen = settingsScreen();
    CheckBoxPreference wifiOnly =
        (CheckBoxPreference) screen.findPreference("skrillex_img_download_wifi_only");
    // The box keyed skrillex_img_download_wifi_only starts checked, and DayImages.isWifiOnly reads
    // the same value.
    assertTrue(wifiOnly.isChecked());
    assertTrue(DayImages.isWifiOnly(context));

    ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
    // Finds the list position whose adapter item is that very preference object and clicks it
    // there, the way a tap toggles it.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) == wifiOnly) {
        list.performItemClick(null, i, i);
      }
    }
    // After the click, the box and DayImages.isWifiOnly both read false.
    assertFalse(wifiOnly.isChecked());
    assertFalse(DayImages.isWifiOnly(context));

    // Turned, as a rotation recreates it: one settings screen, the one restored.
    WallpaperSettingsActivity turned =
        Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().recreate().get();
    // Recreating leaves one child in the container, so the restored settings screen was not added
    // twice.
    assertEquals(1, ((ViewGroup) turned.findViewById(R.id.container)).getChildCount());
    engine.onDestroy();
  }
}
