/*
 * Drives the home screen's audio card through a real HomeActivity and a single
 * BackgroundAudioService instance that serves both its start and its bind. setUp makes every media
 * source a 2000 ms sound and routes the app's bindService to that instance. deliverStarts then
 * plays the host's part by handing the first recorded start intent to onStartCommand. Playback
 * time moves only when a test advances the paused main looper with idleFor, which is how pause,
 * resume and completion are timed.
 */
package com.google.android.apps.live_case.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.activity.HomeActivity;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.audio.BackgroundAudioService;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The audio card: play / pause through BackgroundAudioService, completion, the transcript. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobTest {

  private Context context;
  private BackgroundAudioService service;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    // Every test here builds HomeActivity with the NFC feature reported present.
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    // The phone's decoder: every sound lasts 2 s.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    // The service that the host binds the app to.
    service = Robolectric.buildService(BackgroundAudioService.class).create().get();
    // The binder comes from the same instance that onStartCommand receives and that the first test
    // destroys. The play state the activity sees is therefore the state of the service the test
    // drives.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(context, BackgroundAudioService.class), service.onBind(null));
  }

  private void confirmAndOnboard(ArtistId artist) {
    // Both markers are stored before HomeActivity is built in each test.
    CaseConfirmationPrefs.markConfirmed(context, artist);
    ArtistPreferences.setPrefFlag(context, artist, context.getString(R.string.onboarding_complete), true);
  }

  /**
   * Hands the service the app's start intent, as the host does; returns how many intents the app
   * sent (startService and bindService each record one).
   */
  private int deliverStarts(HomeActivity home) {
    int sent = 0;
    Intent start;
    // Every start and bind intent must carry JEFF_KOONS's home audio raw resource, including in
    // tests where SKRILLEX is also confirmed.
    while ((start = shadowOf(home).getNextStartedService()) != null) {
      assertEquals(R.raw.jeff_koons_home_audio, start.getIntExtra("audioResource", 0));
      // Only the first intent is delivered, with start id 1; later ones are counted but not passed
      // to the service.
      if (sent++ == 0) {
        service.onStartCommand(start, 0, 1);
      }
    }
    // Runs the callbacks that the service and the activity posted in response.
    shadowOf(Looper.getMainLooper()).idle();
    return sent;
  }

  private static void idleFor(long millis) {
    // Moves the paused main looper's clock forward by millis and runs every task due in that span,
    // including the player's scheduled completion.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void playThenCompletionResetsTheCard() {
    confirmAndOnboard(ArtistId.JEFF_KOONS);
    ActivityController<HomeActivity> controller =
        Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup();
    HomeActivity home = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    View play = home.findViewById(R.id.playButton);
    assertFalse(play.isActivated());

    play.performClick();
    // The count is 2: one start and one bind.
    assertEquals(2, deliverStarts(home));
    assertTrue(play.isActivated());
    assertEquals("Pause audio", play.getContentDescription().toString());
    // 500 ms of the 2000 ms sound are played, leaving 1500 ms.
    idleFor(500);
    play.performClick();
    assertFalse(play.isActivated());
    // While paused, 5000 ms pass without completion, so the sound still has 1500 ms left after the
    // next click.
    idleFor(5000);
    play.performClick();
    assertTrue(play.isActivated());

    // 2000 ms is more than the 1500 ms left, so playback completes and the card returns to Play.
    idleFor(2000);
    // Looked up again, so the check holds even if the reset rebinds the list with a different
    // view.
    play = home.findViewById(R.id.playButton);
    assertFalse(play.isActivated());
    assertEquals("Play audio", play.getContentDescription().toString());

    // The service ends: its player is released.
    MediaPlayer player = ReflectionHelpers.getField(service, "player");
    // The player is read by reflection before onDestroy. END is the shadow's state after release.
    service.onDestroy();
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
  }

  @Test
  public void theCardFollowsTheServiceWhenRebound() {
    confirmAndOnboard(ArtistId.JEFF_KOONS);
    ActivityController<HomeActivity> controller =
        Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup();
    HomeActivity home = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    home.findViewById(R.id.playButton).performClick();
    deliverStarts(home);

    // Another screen in front and back: the list is rebound and still shows the playing state.
    controller.pause().resume();
    // The 100 ms let the list rebind after resume.
    idleFor(100);
    assertTrue(home.findViewById(R.id.playButton).isActivated());

    // Playback ends while another screen is in front: back home the card is reset.
    controller.pause().stop();
    // The full 2000 ms duration passes while the activity is stopped, so the sound completes with
    // no card on screen.
    idleFor(2000);
    controller.restart().resume();
    idleFor(100);
    assertFalse(home.findViewById(R.id.playButton).isActivated());
  }

  @Test
  public void onboardingPlayStartsTheArtistsAudioOnce() {
    confirmAndOnboard(ArtistId.SKRILLEX);
    confirmAndOnboard(ArtistId.JEFF_KOONS);
    // The onboarding audio step's "play" (OnboardingActivity.onAudioPlayChosen).
    Intent fromOnboarding = new Intent(context, HomeActivity.class)
        .putExtra(context.getString(R.string.extra_play_artist_audio), true);
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromOnboarding).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    // The extra alone starts playback, and deliverStarts checks that it is JEFF_KOONS's audio. One
    // start plus one bind means the audio was started once.
    assertEquals(2, deliverStarts(home));
    assertTrue(home.findViewById(R.id.playButton).isActivated());
  }

  @Test
  public void transcriptOpensOnceWithTheArtistsText() {
    confirmAndOnboard(ArtistId.SKRILLEX);
    confirmAndOnboard(ArtistId.JEFF_KOONS);
    // The onboarding audio step's "view transcript" (OnboardingActivity.onViewTranscriptSelected).
    Intent fromOnboarding = new Intent(context, HomeActivity.class)
        .putExtra(context.getString(R.string.onboarding_complete), true)
        .putExtra(context.getString(R.string.extra_launch_audio_transcript), ArtistId.JEFF_KOONS.ordinal());
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromOnboarding).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    // The transcript dialog is found by its fragment tag.
    DialogFragment transcript = (DialogFragment) home.getSupportFragmentManager()
        .findFragmentByTag("audioTranscript");
    Dialog dialog = transcript.getDialog();
    TextView message = (TextView) dialog.findViewById(android.R.id.message);
    assertEquals(context.getString(R.string.jeff_koons_audio_transcript), message.getText().toString());
    // One dialog, from the artist's own tab.
    assertEquals(1, home.getSupportFragmentManager().getFragments().stream()
        .filter(fragment -> fragment instanceof CaseDialogFragment).count());
    // Opening the transcript sends no audio intents.
    assertEquals(0, deliverStarts(home));
  }
}
