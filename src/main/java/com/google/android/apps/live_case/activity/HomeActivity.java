/*
 * Home screen with one tab per confirmed case, taken from CaseConfirmationPrefs, where
 * HomePagerAdapter makes a HomeFragment for each artist and the TabLayout is hidden when there is
 * a single case. Intent extras set whether audio plays, which transcript artist ordinal applies,
 * and whether onCreate jumps straight to NFC settings or the about page of the artist whose query
 * value matches. A later intent arriving through onNewIntent records an about-page request that
 * onResume carries out. The options menu opens preferences, a help page, the terms dialog or the
 * licenses dialog, each tracked in analytics. Activity results for request 5555 update the
 * preferred wallpaper artist; most other requests rerun checkNfcAndRoute.
 */
package com.google.android.apps.live_case.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.fragment.HomeFragment;
import com.google.android.apps.live_case.fragment.OpenSourceLicensesDialogFragment;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.utility.ArtistPreferences;
import com.google.android.apps.live_case.utility.CurrentArtistHolder;
import com.google.android.apps.live_case.utility.WallpaperUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Display the home welcome activity.
 */
public class HomeActivity extends BaseArtistActivity implements ViewPager.OnPageChangeListener {

    private List<ArtistRegistry.ArtistId> tabArtists;
    /**
     * Set by page selection and by a matching artist query extra; stays null until one of these
     * happens.
     */
    private ArtistRegistry.ArtistId selectedArtist;
    private boolean launchArtistPage;
    /**
     * Read from the launch intent and saved in onSaveInstanceState.
     */
    private boolean playAudio;
    /**
     * Holds ArtistId.NONE's ordinal when the launch intent has no transcript extra.
     */
    private int transcriptArtistOrdinal;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        // This list's order defines the pager positions; onPageSelected and HomePagerAdapter index into it
        // directly.
        tabArtists = CaseConfirmationPrefs.getConfirmedCases(this);

        if (getIntent() != null) {
            Intent intent = getIntent();
            playAudio = intent.getBooleanExtra(getString(R.string.extra_play_artist_audio), false);
            transcriptArtistOrdinal = intent.getIntExtra(getString(R.string.extra_launch_audio_transcript),
                    ArtistRegistry.ArtistId.NONE.ordinal());
            // Resetting the extra to NONE and calling setIntent means later getIntent() reads in
            // this instance see NONE instead of the original ordinal.
            intent.putExtra(getString(R.string.extra_launch_audio_transcript),
                    ArtistRegistry.ArtistId.NONE.ordinal());
            setIntent(intent);
        }

        // Create the adapter that will return a fragment for each confirmed case.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter is set before setupWithViewPager so the TabLayout can build its tabs from
        // the adapter's page titles.
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

        mViewPager.addOnPageChangeListener(HomeActivity.this);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // If there's only one case confirmed, don't show the indicators at all.
        if (tabArtists.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // Toolbar setup and intent-driven navigation run only when the inherited navigated flag is
        // false.
        if (!navigated) {
            boolean launchFromOnBoarding = false;
            // This local flag, not the field of the same name, decides the jump at the end of
            // onCreate; the field is set only in onNewIntent.
            boolean launchArtistPage = false;
            super.setupToolbar();
            if (getIntent() != null) {
                Intent incomingIntent = getIntent();
                // The onboarding extra takes precedence; the artist-page extra is read only when
                // onboarding_complete is absent.
                if (incomingIntent.hasExtra(getString(R.string.onboarding_complete))) {
                    if (incomingIntent.hasExtra(getString(R.string.pref_onboarding_destination))) {
                        launchFromOnBoarding = incomingIntent
                                .getBooleanExtra(getString(R.string.pref_onboarding_destination), false);
                        // The destination extra is removed and the intent stored back, so later
                        // reads of getIntent() no longer see it.
                        incomingIntent.removeExtra(getString(R.string.pref_onboarding_destination));
                        setIntent(incomingIntent);
                    }
                }
                else if (incomingIntent.hasExtra(getString(R.string.extra_launch_artist_page))) {
                    launchArtistPage = incomingIntent
                            .getBooleanExtra(getString(R.string.extra_launch_artist_page), false);
                    if (incomingIntent.hasExtra(getString(R.string.extra_artist_query))) {
                        String artistQuery = incomingIntent
                                .getStringExtra(getString(R.string.extra_artist_query));
                        // The first artist whose query value resource equals the extra wins; if
                        // none match, selectedArtist keeps its previous value.
                        for (Artist artist : ArtistRegistry.artists) {
                            if (artist.getStringResource(this, "artist_query_value")
                                    .equals(artistQuery)) {
                                selectedArtist = artist.getId();
                                break;
                            }
                        }
                    }
                }
            }

            title = getTitle();
            if (launchFromOnBoarding) {
                onNfcSettingsRequested(selectedArtist);
            }
            else if (launchArtistPage) {
                // Passing true opens the about page without a transition.
                onAboutRequested(selectedArtist, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPlayServices();
        // The flag is cleared before use, so each request from onNewIntent opens the about page
        // once, and only when an artist is known.
        if (launchArtistPage) {
            launchArtistPage = false;
            if (selectedArtist != null) {
                onAboutRequested(selectedArtist, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showNfcDisabledDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // A null shared element gives a plain window transition bundle; only the preferences item
        // uses it.
        ActivityOptionsCompat fadeOpts = ActivityOptionsCompat.makeSceneTransitionAnimation(this, null);
        switch (id) {
            case R.id.nav_item_preferences:
                openPreferences(fadeOpts.toBundle());
                break;
            case R.id.nav_item_faq:
                final Intent faqIntent = new Intent(Intent.ACTION_VIEW);
                faqIntent.setData(Uri.parse("https://support.google.com/nexus/answer/6212151"));
                startActivity(faqIntent);
                Analytics.trackKeyboardButtonClick(this, R.string.analytics_label_home_menu_help);
                break;
            case R.id.nav_item_terms:
                showTermsDialog(this, PreferenceManager.getDefaultSharedPreferences(this), null);
                Analytics.trackScreenView(this, R.string.analytics_screen_terms_of_service);
                Analytics.trackKeyboardButtonClick(this, R.string.analytics_label_home_menu_tos);
                break;
            case R.id.nav_item_open_source_licenses:
                OpenSourceLicensesDialogFragment
                        .newInstance()
                        .show(getFragmentManager(), "openSourceDialog");
                Analytics.trackScreenView(this, R.string.analytics_screen_open_source_licenses);
                Analytics
                        .trackKeyboardButtonClick(this, R.string.analytics_label_home_menu_open_source_licenses);
                break;
            default:
                // Let superclass handle it
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // When the page is changed, remember the selected artist and track the screen in analytics.
    @Override
    public void onPageSelected(int position) {
        // The position indexes tabArtists in the same order HomePagerAdapter uses.
        selectedArtist = tabArtists.get(position);
        Analytics.trackArtistScreenView(this, R.string.analytics_screen_home, selectedArtist);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // This only records the request; Android calls onResume after onNewIntent on a running
            // activity, and the navigation happens there.
            if (intent.getBooleanExtra(getString(R.string.extra_launch_artist_page), false)) {
                launchArtistPage = true;
            }
            // Same matching as in onCreate; the artist is updated even when no page launch was
            // requested.
            if (intent.hasExtra(getString(R.string.extra_artist_query))) {
                String artistQuery = intent.getStringExtra(getString(R.string.extra_artist_query));
                for (Artist artist : ArtistRegistry.artists) {
                    if (artist.getStringResource(this, "artist_query_value")
                            .equals(artistQuery)) {
                        selectedArtist = artist.getId();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Check whether necessary Play Service is available and show an error dialog or a toast if not.
     */
    private void checkPlayServices() {
        int checkedStatus = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(HomeActivity.this);
        // 0 is ConnectionResult.SUCCESS; any other status either shows the recoverable-error
        // dialog or a toast.
        if (checkedStatus != 0) {
            if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(checkedStatus)) {
                // 344 is the request code for this dialog; onActivityResult ignores results with
                // that code.
                com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(checkedStatus, this, 344).show();
            }
            else {
                Toast.makeText(HomeActivity.this, "This device is not supported.", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5555:
                Log.i("HomeActivity", "RETURNED BACK TO APP");
                // On RESULT_OK the artist held in CurrentArtistHolder becomes the preferred
                // wallpaper artist and a broadcast sends its name; on RESULT_CANCELED the holder
                // is reset to NONE.
                if (resultCode == RESULT_OK) {
                    Log.i("HomeActivity", "RETURNED BACK TO APP OK");
                    ArtistRegistry.ArtistId artistId = CurrentArtistHolder.getCurrentArtist();
                    WallpaperUtils.setPreferredArtist(HomeActivity.this, artistId);
                    // Trigger wallpaper engine
                    Intent i = new Intent();
                    i.setAction(getString(R.string.wallpaper_engine_change_broadcast));
                    i.putExtra(getString(R.string.wallpaper_engine_broadcast_key), artistId.toString());
                    sendBroadcast(i);
                } else if (resultCode == RESULT_CANCELED) {
                    Log.i("HomeActivity", "RETURNED BACK TO APP CANCEL");
                    CurrentArtistHolder.setCurrentArtist(ArtistRegistry.ArtistId.NONE);
                }
                break;
            case 344:
                break;
            default:
                // Every request code other than 5555 and 344 reruns checkNfcAndRoute, whatever the
                // result code.
                checkNfcAndRoute();
        }
    }

    @Override
    public void onNfcSettingsRequested(ArtistRegistry.ArtistId artist) {
        Bundle fadeOpts = ActivityOptionsCompat.makeSceneTransitionAnimation(this, null).toBundle();
        startNfcConfiguration(artist, fadeOpts);
    }

    @Override
    public void onWallpaperRequested(ArtistRegistry.ArtistId artist) {
        Bundle fadeOpts = ActivityOptionsCompat.makeSceneTransitionAnimation(this, null).toBundle();
        requestArtistPermission(artist, fadeOpts);
    }

    @Override
    public void onKeyboardSetupRequested(ArtistRegistry.ArtistId artist) {
        Bundle fadeOpts = ActivityOptionsCompat.makeSceneTransitionAnimation(this, null).toBundle();
        startKeyboardSetupIfArtist3(artist, fadeOpts);
    }

    @Override
    public void onAboutRequested(ArtistRegistry.ArtistId artist, boolean withoutTransition) {
        // When withoutTransition is false the about page opens with fade options; when it is true it
        // opens with null options.
        if (!withoutTransition) {
            Bundle fadeOpts = ActivityOptionsCompat.makeSceneTransitionAnimation(this, null).toBundle();
            startAboutPartner(artist, fadeOpts);
        }
        else {
            startAboutPartner(artist, null);
        }
    }

    /**
     * Static so other screens can show the terms with their own preferences and decline handler.
     * The dialog cannot be dismissed by back or an outside tap; OK goes to TosAcceptListener, and
     * a No-thanks button appears only when a negative listener is passed.
     */
    public static void showTermsDialog(
            final Context context,
            final SharedPreferences prefs,
            final DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tos_header);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_terms, null, false);
        final TextView tos = layout.findViewById(R.id.tos);
        String[] tosLinks = context.getResources().getStringArray(R.array.tos_links);

        for (String tosLink : tosLinks) {
            // Each entry in tos_links is compiled as a regular expression, so a "." in an entry
            // matches any character.
            Pattern pattern = Pattern.compile(tosLink);
            Linkify.addLinks(tos, pattern, "http://");
        }
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new TosAcceptListener(prefs, context));

        if (negativeClickListener != null) {
            builder.setNegativeButton(R.string.no_thanks, negativeClickListener);
        }

        builder.show();
    }

    public boolean shouldPlayAudio() {
        return playAudio;
    }

    public int getTranscriptArtistOrdinal() {
        return transcriptArtistOrdinal;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only playAudio is saved, under the same key string as its intent extra.
        outState.putBoolean(getString(R.string.extra_play_artist_audio), playAudio);
        super.onSaveInstanceState(outState);
    }

    class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // and reuses the existing fragment otherwise.
            return HomeFragment.newInstance(tabArtists.get(num));
        }

        @Override
        public int getCount() {
            return tabArtists.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the artist id string stored in artist preferences.
            return ArtistPreferences.getArtistId(HomeActivity.this, tabArtists.get(position));
        }
    }
}
