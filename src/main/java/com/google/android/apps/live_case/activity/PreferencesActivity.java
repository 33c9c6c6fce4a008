package com.google.android.apps.live_case.activity;

import android.os.Bundle;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.fragment.StylePreviewFragment;

/**
 * Shows the style preview for the confirmed cases. The toolbar is set up after the fragment
 * is added.
 */
public class PreferencesActivity extends BaseArtistActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container,
                            StylePreviewFragment
                                    .newInstance(CaseConfirmationPrefs.getConfirmedCases(this)))
                    .commit();
        }
        super.setupToolbar();

        getSupportActionBar().setTitle(R.string.nav_title_preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackScreenView(this, R.string.analytics_screen_preferences);
    }
}
