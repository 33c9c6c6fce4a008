/*
 * Launches the launcher activity under Robolectric with NFC reported present and runs the main
 * looper until it is idle. It then prints the visible texts of the activity window and of every
 * showing dialog. When native graphics are active it also saves each window as a PNG. Host sets
 * the graphics mode before Robolectric reads its configuration, and start reads the mode back into
 * pictures, which save checks.
 */
package com.google.android.apps.live_case;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone's launcher does (the README's start command), and writes what the
 * screen shows: the texts of the visible views, and pictures of the windows under target/ where
 * Robolectric's native graphics load. Not a test: surefire runs it only when named.
 */
@RunWith(StartApp.Host.class)
public class StartApp {

  /**
   * Robolectric in its native graphics mode where the SDK's native runtime ships for this machine
   * (Linux x86_64 and aarch64 here); the system property robolectric.graphicsMode, when given,
   * decides.
   */
  public static class Host extends RobolectricTestRunner {
    static {
      // On x86-64 Linux the JVM reports os.arch as amd64, while the resource folders are named
      // x86_64.
      String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
      // mapLibraryName turns the base name into the platform's file name, libandroid_runtime.so on
      // Linux.
      if (Host.class.getClassLoader().getResource(
          "native/linux/" + arch + "/" + System.mapLibraryName("android_runtime")) != null) {
        // putIfAbsent keeps any value given on the command line. The static block runs when Host
        // is loaded, before any test starts.
        System.getProperties().putIfAbsent("robolectric.graphicsMode", "NATIVE");
      }
    }

    public Host(Class<?> testClass) throws InitializationError {
      super(testClass);
    }
  }

  private static boolean pictures;

  @Test
  public void start() throws Exception {
    // Read back from Robolectric, because that is the mode actually in force for this run.
    pictures = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
    if (!pictures) {
      System.out.println("No pictures written: Robolectric's native graphics are not in use here ("
          + System.getProperty("os.name") + " " + System.getProperty("os.arch") + ").");
    }
    Context context = RuntimeEnvironment.getApplication();
    // The host: a phone with NFC hardware, the app's required feature.
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    // Returns the manifest's MAIN/LAUNCHER activity, or null if none is declared, in which case
    // the next line throws.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    System.out.println("Launcher: " + launch.getComponent().getClassName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    // setup takes the activity through create, start, post-create, resume and visible.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Idling runs work posted during startup, such as dialogs shown from handlers, before the
    // screen is read.
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("Screen:");
    save(activity.getWindow().getDecorView(), "target/start.png");
    int shown = 0;
    // getShownDialogs also lists dialogs that were dismissed, hence the isShowing check. shown
    // counts from 1 for the file names.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        System.out.println("Dialog:");
        save(dialog.getWindow().getDecorView(), "target/start-dialog-" + ++shown + ".png");
      }
    }
  }

  private static void save(View window, String file) throws Exception {
    printTexts(window);
    if (!pictures) {
      return;
    }
    // The bitmap takes the laid-out window's size; a zero width or height makes createBitmap
    // throw.
    Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(picture));
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality of 100 is ignored.
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("  (picture: " + file + ")");
  }

  private static void printTexts(View view) {
    // isShown is false when this view or any of its ancestors is not visible, so a hidden subtree
    // is skipped whole.
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
