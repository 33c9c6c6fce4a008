/*
 * Runs the ARTIST3 keyboard service as an input method host would: it creates the input view,
 * optionally binds an input whose uid the package manager maps to a package, and attaches the view
 * to a window so the pager and its grids are laid out. Each start replaces the input field, and
 * grid() and tapKey() always read the latest view. The tests cover sharing a tapped key to the
 * bound app and recording it under Recent, refusing without a bound input or a receiving app, the
 * unconfirmed case, and the screen and input-method broadcasts that hide, show or clear the keys.
 */
package com.google.android.apps.live_case.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputBinding;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.artists.artist3.db.Artist3KeyboardTable;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The ARTIST3 keyboard as the host runs it: service, input view in a window, a bound input. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobTest {

  private Application app;
  private View input;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    // Fills the key table, so the artist page has its keys; 8 are expected.
    Artist3KeyboardTable.populateDefaults(app);
    // FileProvider keeps its roots in a static cache: drop those of an earlier test's files folder.
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
  }

  /** Starts the input method; a uid of -1 leaves it without a bound input. */
  private void startKeyboard(int uid) {
    CaseConfirmationPrefs.markConfirmed(app, ArtistId.ARTIST3);
    startUnconfirmedKeyboard(uid);
  }

  private void startUnconfirmedKeyboard(int uid) {
    LiveCaseKeyboardService service =
        Robolectric.buildService(LiveCaseKeyboardService.class).create().get();
    // Replaces the previous input view, so later lookups use this service's view.
    input = service.onCreateInputView();
    // The third InputBinding argument is the uid. The keyboard resolves it through the package
    // manager to the package it sends the key to.
    if (uid != -1) {
      ((InputMethodService.InputMethodImpl) service.onCreateInputMethodInterface())
          .bindInput(new InputBinding(null, null, uid, 1));
    }
    ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))
        .addView(input, new WindowManager.LayoutParams());
    // Attaching to a window and idling lays out the views, so grid children exist and the pager's
    // children have left edges.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The grid of a pager page: page 0 is Recent, page 1 the artist's group. */
  private RecyclerView grid(int page) {
    ViewPager pager = (ViewPager) input.findViewById(R.id.viewpager);
    // ViewPager's child order need not match page order, so the child with the smaller left edge
    // is page 0.
    View first = pager.getChildAt(0);
    View second = pager.getChildAt(1);
    boolean inOrder = first.getLeft() < second.getLeft();
    // With left edges 0 and 1080 and page 1 asked for, inOrder is true, (false == true) is false,
    // and second is returned.
    return (RecyclerView) ((page == 0) == inOrder ? first : second);
  }

  private void tapKey(int page, int index) {
    grid(page).getChildAt(index).findViewById(R.id.image).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void tapSharesTheFullSizeImageToTheBoundAppAndShowsTheKeyUnderRecent() {
    // The app's own uid is mapped to its own package, so the bound input is this app, whose
    // KeyboardTesterActivity takes ACTION_SEND.
    int uid = app.getApplicationInfo().uid;
    shadowOf(app.getPackageManager()).setNameForUid(uid, app.getPackageName());
    startKeyboard(uid);
    ViewPager pager = (ViewPager) input.findViewById(R.id.viewpager);
    // The keyboard opens on page 1, the artist's group, with Recent still empty.
    assertEquals(1, pager.getCurrentItem());
    assertEquals(8, grid(1).getAdapter().getItemCount());
    assertEquals(0, grid(0).getAdapter().getItemCount());
    assertEquals("Red circle", grid(1).getChildAt(0).findViewById(R.id.image).getContentDescription());

    tapKey(1, 0);

    Intent shared = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, shared.getAction());
    assertEquals(app.getPackageName(), shared.getPackage());
    assertEquals("com.google.android.apps.live_case.activity.KeyboardTesterActivity",
        app.getPackageManager().resolveActivity(shared, 0).activityInfo.name);
    Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
    // The image goes out as a content URI from the ARTIST3 file provider, not as a file path.
    assertEquals("com.google.android.apps.live_case.artist3.fileprovider", stream.getAuthority());
    File full = new File(app.getFilesDir(), "Artist3_Keys/keyboard/red_full.png");
    // The provider serves that address from the key's full-size file.
    try (Cursor c = app.getContentResolver().query(stream, null, null, null, null)) {
      // Querying the URI returns OpenableColumns metadata, whose name and size must match the
      // full-size file under the files folder.
      c.moveToFirst();
      assertEquals("red_full.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(full.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
    }

    // The used key now shows under Recent, and the Recent tab is selected.
    assertEquals(0, pager.getCurrentItem());
    // A successful share records the key under Recent, and the pager switches to it.
    assertEquals(1, grid(0).getAdapter().getItemCount());
    assertEquals("Red circle", grid(0).getChildAt(0).findViewById(R.id.image).getContentDescription());
  }

  @Test
  public void noShareWithoutABoundInputAndAToastWhenTheAppTakesNoImage() {
    // With no bound input the tap starts nothing, and the key is not added to Recent.
    startKeyboard(-1);
    tapKey(1, 0);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(0, grid(0).getAdapter().getItemCount());

    // This uid maps to a package with no activity taking the send, so the tap must start nothing
    // and show the no_share toast.
    shadowOf(app.getPackageManager()).setNameForUid(4242, "com.example.notes");
    startKeyboard(4242);
    tapKey(1, 1);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(app.getString(R.string.no_share), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void unconfirmedCaseShowsTheNoKeyboardText() {
    startUnconfirmedKeyboard(-1);
    assertEquals(View.VISIBLE, input.findViewById(R.id.livecase_editions_no_keyboard).getVisibility());
    assertEquals(View.GONE, input.findViewById(R.id.viewpager).getVisibility());
  }

  @Test
  public void recreatedInputViewLeavesOneScreenReceiver() {
    // startKeyboard already creates one service and view, and its receivers are counted in before.
    // A second onCreateInputView on the new service must not register another.
    startKeyboard(-1);
    LiveCaseKeyboardService service =
        Robolectric.buildService(LiveCaseKeyboardService.class).create().get();
    service.onCreateInputView();
    int before = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size();
    service.onCreateInputView();
    assertEquals(before, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
  }

  @Test
  public void screenAndInputMethodBroadcastsHideShowAndClearTheKeys() {
    startKeyboard(-1);
    View pager = input.findViewById(R.id.viewpager);
    // SCREEN_OFF hides the pager and SCREEN_ON shows it again; each broadcast is idled so its
    // receiver runs.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, pager.getVisibility());
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, pager.getVisibility());

    // Still the default input method: the keys stay.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
        app.getPackageName() + "/.keyboard.LiveCaseKeyboardService");
    // The value is package/.class in short form and names this app's keyboard service, so the keys
    // stay.
    app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(8, grid(1).getAdapter().getItemCount());

    // Another input method became the default: the keys are cleared and the receiver leaves.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
        "com.example.ime/.Ime");
    // A different default input method clears the keys and unregisters the receiver, so the later
    // SCREEN_OFF no longer hides the pager.
    app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, grid(1).getAdapter().getItemCount());
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, pager.getVisibility());
  }
}
