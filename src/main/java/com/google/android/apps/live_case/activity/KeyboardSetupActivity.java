/*
 * Walks the user through enabling the keyboard: step one is an animated GIF, and step two is text
 * with a keyboard icon placed into it. The enable button's click listener gets this activity and
 * an editor bound to the keyboard prefs file. The select-keyboard bar appears only when the
 * default prefs hold IS_FROM_ONBOARDING true. In that case the button is enabled only once the
 * keyboard prefs hold "inputenabled" true. Back and Up both start HomeActivity and finish this
 * screen.
 */
package com.google.android.apps.live_case.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.apps.live_case.R;

import java.util.Locale;

/**
 * A screen to introduce the keyboard and get the user started with enabling it.
 */
public class KeyboardSetupActivity extends AppCompatActivity {

  Button enableInputButton;
  Button selectKeyboardButton;

  private ImageView switchImage;
  private TextView stepTwoTextView;
  private LinearLayout buttonBar;
  private View setupCompleteDivider;
  private SharedPreferences preferences;
  /**
   * Set once in onCreate from the default prefs file; it decides whether the select-keyboard bar
   * is shown.
   */
  private Boolean isFromOnboarding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_keyboard_setup);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The editor is bound to the keyboard prefs file and keeps writing there after preferences is
    // switched to the default file below; "inputenabled" is read back from the keyboard prefs file.
    preferences = getSharedPreferences(getString(R.string.keyboard_prefs_name), MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // An absent key reads as false, so outside onboarding the button bar and its divider are
    // hidden.
    isFromOnboarding = preferences.getBoolean("IS_FROM_ONBOARDING", false);

    enableInputButton = (Button) findViewById(R.id.btnEnableInput);
    // The listener receives the editor bound to the keyboard prefs file, not the default file that
    // preferences now refers to.
    enableInputButton.setOnClickListener(new InputMethodSettingsListener(this, editor));

    buttonBar = (LinearLayout) findViewById(R.id.btnSelectButtonBar);
    selectKeyboardButton = (Button) findViewById(R.id.btnSelectKeyboard);
    setupCompleteDivider = findViewById(R.id.setupCompleteButtonTopDivider);

    if (isFromOnboarding) {
      // A fresh read of the keyboard prefs file, so the button is enabled only after
      // "inputenabled" has been stored as true; on a first visit the false default keeps it
      // disabled.
      selectKeyboardButton.setEnabled(getSharedPreferences(getString(R.string.keyboard_prefs_name),
          MODE_PRIVATE).getBoolean("inputenabled", false));
      selectKeyboardButton.setOnClickListener(new BackClickListener(this));
    } else {
      // The divider and the bar are hidden together, so no stray divider is left above an empty
      // area.
      setupCompleteDivider.setVisibility(View.GONE);
      buttonBar.setVisibility(View.GONE);
    }

    switchImage = (ImageView) findViewById(R.id.switch_image);
    // Loading as a GIF keeps the animation, and the same drawable serves as the placeholder until
    // decoding finishes.
    Glide.with(this).load(R.drawable.js_keyboard_switch).asGif().placeholder(R.drawable.js_keyboard_switch)
        .into(switchImage);
    switchImage.setContentDescription(
        getString(R.string.enable_keyboard_step1_animated_gif));

    // Put the keyboard icon into the step 2 text at the placeholder position.
    // With enlarged fonts, the line breaks are removed first.

    stepTwoTextView = (TextView) findViewById(R.id.enableKeyboardStep2BodyWhenSetMessage1TextView);
    ImageSpan imageSpan = new ImageSpan(this,  R.drawable.ic_keyboard);

    CharSequence text = stepTwoTextView.getText();
    // The default font scale is 1.0, so newlines are stripped only when the user has enlarged the
    // system font.
    if (getResources().getConfiguration().fontScale > 1) {
      TextView otherInstructionTextView = (TextView)
          this.findViewById(R.id.enableKeyboardStep2BodyChangeKeyboardMessageTextView);
      otherInstructionTextView.setText(otherInstructionTextView.getText().toString()
          .replace("\n","" ));
      text = text.toString().replace("\n","")  ;
    }

    SpannableString ss = new SpannableString(text);
    int keyboardStartIndex;
    int keyboardEndIndex;

    // The placeholder position depends on the localized text.
    Locale locale = Locale.getDefault();
    // Locale.toString gives language_COUNTRY, so only Canadian French matches here; fr_FR, for
    // example, falls through to the default indices 38 to 39.
    if (locale.toString().equals("fr_CA")) {
      keyboardStartIndex = 48;
      keyboardEndIndex = 49;
    } else if (locale.toString().equals("de_DE")) {
      keyboardStartIndex = 47;
      keyboardEndIndex = 48;
    }  else {
      keyboardStartIndex = 38;
      keyboardEndIndex = 39;
    }
    // The span covers exactly one character, so that character is drawn as the icon; for the
    // default locale that is the character at index 38.
    ss.setSpan(imageSpan, keyboardStartIndex, keyboardEndIndex, 0);
    stepTwoTextView.setText(ss);
    // Screen readers announce a dedicated string rather than the spanned text.
    stepTwoTextView.setContentDescription(getString(
        R.string.enable_keyboard_step2_body_when_set_message_content_description));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up is routed through onBackPressed, so both lead to the same place.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, HomeActivity.class);
    startActivity(intent);
    finish();
  }
}
