/*
 * Lists the NFC action choices for one artist case style and stores the one the user picks.
 * onCreate resolves the case style from an ordinal extra and sets up the RecyclerView. onResume
 * rebuilds the list each time from two NfcOptionUtility sources and maps each action's type label
 * to its position. It then preselects the stored action. A click on the launch-app entry opens
 * ApplicationChoiceListActivity, and any other click stores that action through ArtistPreferences.
 * When the onboarding destination flag is set, a stored choice clears that flag, marks NFC
 * onboarding complete and goes home. Back returns two case styles to onboarding.
 */
package com.google.android.apps.live_case.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.artists.ArtistRegistry.CardLayout;
import com.google.android.apps.live_case.cards.CaseAppAdapter;
import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NfcConfigurationOptionActivity extends BaseArtistActivity implements
    CaseAppAdapter.OnAppClickListener {

  private RecyclerView recyclerView;
  /**
   * Set once in onCreate; it keys analytics, the stored preferences and the adapter.
   */
  private ArtistId caseStyle;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coordinatorlayout);

    super.setupToolbar();
    getSupportActionBar().setTitle(getString(R.string.nav_title_shortcut));

    // The extra is an ArtistId ordinal; a missing extra falls back to artist 0.
    caseStyle =
        ArtistId.values()[getIntent().getIntExtra("case styles", 0)];

    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.trackArtistScreenView(this, R.string.analytics_screen_nfc_configuration_option,
        caseStyle);
    String enabledActionName = ArtistPreferences.getNfcAction(this, caseStyle);
    List<AppAction> actions = new ArrayList<>();
    actions.addAll(NfcOptionUtility.getActions(this, caseStyle));
    // The order of the two additions fixes the adapter positions: the actions from getActions come
    // first and the built list follows.
    actions.addAll(NfcOptionUtility.buildActionList(this, caseStyle));

    Map<String, Integer> headerToAppMap = new HashMap<String, Integer>();
    // Each key is the resolved string of an action's type resource, and a later duplicate
    // overwrites an earlier one; if positions 0 and 3 share a label, that label maps to 3.
    for (int i = 0; i < actions.size(); i++) {
      headerToAppMap.put(getString(actions.get(i).getActionTypeRes()), i);
    }

    CaseAppAdapter caseAppAdapter = new CaseAppAdapter(caseStyle,
        actions.toArray(new AppAction[0]));
    caseAppAdapter.setListener(this);
    recyclerView.setAdapter(caseAppAdapter);
    // The stored action name is looked up among the labels mapped above to find the row to
    // preselect.
    if (enabledActionName != null) {
      caseAppAdapter.setSelectedPosition(headerToAppMap.get(enabledActionName));
    }
  }

  public void openApplicationChoiceList(ArtistId caseStyle) {
    // The case style goes as its toString value, together with setupNFC true.
    Intent launchApplicationChoiceList =
        new Intent(this, ApplicationChoiceListActivity.class).putExtra("caseStyle",
        caseStyle.toString()).putExtra("setupNFC", true);
    startActivity(launchApplicationChoiceList);
    Analytics.trackScreenView(this, R.string.analytics_screen_application_choice_list);
  }

  @SuppressLint("CommitPrefEdits")
  @Override
  public void onAppClicked(AppAction item, int position, int lastSelectedPosition) {
    if (item != null) {
      // This is a substring match, so any action whose name contains the launch-app title opens
      // the app chooser instead of being stored.
      if (item.getName().contains(getString(R.string.nfc_launch_app_title))) {
        openApplicationChoiceList(caseStyle);
      } else {
        // The toast and analytics event appear only when setNfcAction returns true; the onboarding
        // check below runs either way.
        if (ArtistPreferences.setNfcAction(this, caseStyle, item.getActionTypeRes())) {
          Toast.makeText(this, item.getMessage(), Toast.LENGTH_SHORT).show();
          Analytics.trackNfcChoiceSelected(this, item.getAnalyticsLabelRes());
        }
        // When reached from onboarding, mark the NFC step complete and go home.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getBoolean(getString(R.string.pref_onboarding_destination), false)) {
          // The flag is removed before going home so later visits do not redirect; commit writes
          // synchronously.
          sharedPref.edit().remove(getString(R.string.pref_onboarding_destination)).commit();
          ArtistPreferences.setPrefFlag(this, caseStyle,
              getString(R.string.pref_onboarding_nfc_complete), true);
          Intent launchHome = new Intent(this, HomeActivity.class);
          startActivity(launchHome);
          finish();
        }
      }
    }

  }

  @Override
  public void onBackPressed() {
    // super finishes this screen as usual. For the two case styles, onboarding is started
    // afterwards, and CLEAR_TOP removes any activities above an existing onboarding instance.
    super.onBackPressed();
    // These case styles return to onboarding with the NFC step marked complete.
    if (caseStyle.equals(ArtistId.JEFF_KOONS) || caseStyle.equals(ArtistId.SKRILLEX)) {
      ArtistPreferences.setPrefFlag(this, caseStyle,
          getString(R.string.pref_onboarding_nfc_complete), true);
      Intent onboardingIntent =
          new Intent(this, OnboardingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_NEW_TASK);
      // fromlaunch is false, and the style's toString value is passed under the key from the
      // nfc_case_style string.
      onboardingIntent.putExtra("fromlaunch", false);
      onboardingIntent.putExtra(getString(R.string.nfc_case_style), caseStyle.toString());
      startActivity(onboardingIntent);
    }
  }
}
