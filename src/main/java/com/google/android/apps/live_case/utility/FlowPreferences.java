/*
 * Stores two app-wide boolean flags in the default shared preferences under fixed keys with no
 * artist prefix: whether the app was started from NFC, and whether the first-time flow is still
 * pending. Each setter moves its flag only one way and commits synchronously.
 */
package com.google.android.apps.live_case.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FlowPreferences {
  private static final String APP_INITIALISED_FROM_NFC_KEY = "APP_INITIALISED_FROM_NFC_KEY";
  private static final String FIRST_TIME_FLOW_KEY = "FIRST_TIME_FLOW_KEY";

  public static boolean isAppInitialisedFromNfc(final Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Reads false until setAppInitialisedFromNfc has run once.
    return prefs.getBoolean(APP_INITIALISED_FROM_NFC_KEY, false);
  }

  @SuppressLint("CommitPrefEdits")
  public static void setAppInitialisedFromNfc(final Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(APP_INITIALISED_FROM_NFC_KEY, true);
    editor.commit();
  }

  public static boolean isFirstTimeFlow(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to true until setFirstTimeFlowFinished stores false.
    return prefs.getBoolean(FIRST_TIME_FLOW_KEY, true);
  }

  public static void setFirstTimeFlowFinished(final Context context) {
    // commit() blocks the calling thread until the write finishes, and its result is discarded.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(FIRST_TIME_FLOW_KEY, false).commit();
  }
}
