/*
 * Keeps an HTML preview string, testInput, persisted under "testInput" in the keyboard prefs file.
 * It is loaded in onCreate, rendered into the WebView on each resume and written back on each
 * pause. The send and clear listeners are each given this activity. An ACTION_SEND intent carrying
 * a stream URI appends an escaped img tag to the loaded string. The next onResume then renders the
 * tag and onPause saves it.
 */
package com.google.android.apps.live_case.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.apps.live_case.R;

/**
 * An activity to test the keyboard. Can also receive ACTION_SEND intents that
 * append an image tag for the shared content to the preview.
 */
public class KeyboardTesterActivity extends AppCompatActivity {
  Button clearPreviewButton;
  Button sendPreviewButton;

  EditText previewInput;
  WebView previewView;
  /**
   * The current HTML for the preview; it is carried across pauses through the prefs file.
   */
  String testInput;

  private SharedPreferences preferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_keyboard_tester);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    preferences = getSharedPreferences(getString(R.string.keyboard_prefs_name), MODE_PRIVATE);
    preferences.edit();

    previewInput = (EditText) findViewById(R.id.previewTextInput);
    previewView = (WebView) findViewById(R.id.previewView);

    // The empty default applies when nothing has been saved yet.
    testInput = preferences.getString("testInput", "");

    sendPreviewButton = (Button) findViewById(R.id.send_preview_button);
    sendPreviewButton.setOnClickListener(
        new SendTextListener(this));

    clearPreviewButton = (Button) findViewById(R.id.clear_preview_button);
    clearPreviewButton.setOnClickListener(new ClearTextListener(this));

    Intent intent = getIntent();
    if (intent != null) {
      String action = intent.getAction();
      String type = intent.getType();

      // The type check only requires a MIME type to be present; any type is accepted.
      if (Intent.ACTION_SEND.equals(action) && type != null) {
        // This is null when the intent carries no stream extra, and then nothing is appended.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if  (imageUri != null) {
          // The address comes from another app, so it is escaped before going into the HTML.
          testInput += "<br><img src='" + TextUtils.htmlEncode(imageUri.toString()) + "'>";
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (testInput == "") {
      testInput = preferences.getString("testInput", "");
    }
    // With no base URL or history URL, the string is rendered directly as utf-8 HTML.
    previewView.loadDataWithBaseURL(null, testInput, "text/html", "utf-8", null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("testInput", testInput);
    // commit writes synchronously, so the string is stored before the pause completes.
    editor.commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
