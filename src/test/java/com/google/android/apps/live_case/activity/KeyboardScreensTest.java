/*
 * Drives KeyboardSetupActivity and KeyboardTesterActivity under Robolectric. The setup screen
 * depends on the default-preferences flag "IS_FROM_ONBOARDING" written before it is created: with
 * it the select step starts disabled and becomes enabled once enable was tapped, even across a
 * recreate, and it leads home; without it the select bar is hidden. The tester is checked through
 * the HTML it last loaded into its WebView.
 */
package com.google.android.apps.live_case.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.apps.live_case.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The keyboard setup screen and the keyboard tester screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardScreensTest {

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
  }

  @Test
  public void setupFromOnboardingRemembersEnableAfterRecreateAndSelectGoesHome() {
    // Written by OnboardingActivity.onKeyboardNowClicked before it starts the setup screen.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean("IS_FROM_ONBOARDING", true).commit();
    ActivityController<KeyboardSetupActivity> controller =
        Robolectric.buildActivity(KeyboardSetupActivity.class).setup();
    KeyboardSetupActivity setup = controller.get();
    // Select stays disabled until the input-method settings were opened.
    assertFalse(setup.findViewById(R.id.btnSelectKeyboard).isEnabled());

    setup.findViewById(R.id.btnEnableInput).performClick();
    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
        shadowOf(setup).getNextStartedActivity().getAction());

    // recreate destroys and rebuilds the activity, so select being enabled afterwards shows the
    // enable tap outlives the instance.
    setup = controller.recreate().get();
    View select = setup.findViewById(R.id.btnSelectKeyboard);
    assertTrue(select.isEnabled());
    select.performClick();
    assertEquals(HomeActivity.class.getName(),
        shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    // Choosing the keyboard closes setup as well as opening Home.
    assertTrue(setup.isFinishing());
  }

  @Test
  public void setupFromTheHomeCardHidesTheSelectBar() {
    // No IS_FROM_ONBOARDING flag is written here.
    KeyboardSetupActivity setup = Robolectric.buildActivity(KeyboardSetupActivity.class).setup().get();
    assertEquals(View.GONE, setup.findViewById(R.id.btnSelectButtonBar).getVisibility());
  }

  @Test
  public void testerShowsTheReceivedImageAndTypedText() {
    Uri image = Uri.parse(
        "content://com.google.android.apps.live_case.artist3.fileprovider/key_images/keyboard/red_full.png");
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
        .putExtra(Intent.EXTRA_STREAM, image).setPackage(app.getPackageName());
    // Resolves the app's own receiver of ACTION_SEND for images and makes the intent explicit to
    // it; the URI is only echoed into the HTML, never read.
    send.setComponent(app.getPackageManager().resolveActivity(send, 0).activityInfo.getComponentName());
    KeyboardTesterActivity tester =
        Robolectric.buildActivity(KeyboardTesterActivity.class, send).setup().get();
    // On creation the preview holds a line break and an img tag for the received image.
    assertEquals("<br><img src='" + image + "'>", preview(tester));

    ((EditText) tester.findViewById(R.id.previewTextInput)).setText("hello");
    tester.findViewById(R.id.send_preview_button).performClick();
    // Send appends a line break and the typed text after the existing content.
    assertEquals("<br><img src='" + image + "'><br>hello", preview(tester));

    tester.findViewById(R.id.clear_preview_button).performClick();
    assertEquals("", preview(tester));
  }

  private static String preview(KeyboardTesterActivity tester) {
    WebView web = (WebView) tester.findViewById(R.id.previewView);
    // Reads the HTML string the tester last passed to loadDataWithBaseURL.
    return shadowOf(web).getLastLoadDataWithBaseURL().data;
  }
}
