package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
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

  /** The first preference of the settings screen: its title or summary. */
  private static String firstSetting() {
    WallpaperSettingsActivity settings =
        Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    PreferenceFragment fragment =
        (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    PreferenceGroup category = (PreferenceGroup) fragment.getPreferenceScreen().getPreference(0);
    return String.valueOf(category.getPreference(0).getTitle() != null
        ? category.getPreference(0).getTitle() : category.getPreference(0).getSummary());
  }

  @Test
  public void showsTheSettingsOfTheArtistTheWallpaperDraws() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    HomeJobTest.confirmAndOnboard(context, ArtistId.SKRILLEX);
    HomeJobTest.confirmAndOnboard(context, ArtistId.JEFF_KOONS);
    WallpaperUtils.setPreferredArtist(context, ArtistId.JEFF_KOONS);
    // The host runs the set live wallpaper.
    SkrillexWallpaper service = Robolectric.setupService(SkrillexWallpaper.class);
    SkrillexWallpaper.SkrillexEngine engine = (SkrillexWallpaper.SkrillexEngine) service.onCreateEngine();
    // The host's attach needs WallpaperManager, which doesn't load here: the engine gets its host
    // connection (not a preview), then onCreate as from attach.
    Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
    unsafe.setAccessible(true);
    Object connection = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
        Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
    ReflectionHelpers.setField(engine, "mIWallpaperEngine", connection);
    engine.onCreate(engine.getSurfaceHolder());

    assertEquals(context.getString(R.string.jeff_koons_wallpaper_settings_summary), firstSetting());

    // The home screen's wallpaper card sets SKRILLEX and tells the engine.
    context.sendBroadcast(new Intent(context.getString(R.string.wallpaper_engine_change_broadcast))
        .putExtra(context.getString(R.string.wallpaper_engine_broadcast_key), "SKRILLEX"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(context.getString(R.string.skrillex_img_download_wifi_only_title), firstSetting());
    engine.onDestroy();
  }
}
