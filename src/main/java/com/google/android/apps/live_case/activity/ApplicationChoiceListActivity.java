/*
 * Lets the user pick an installed launchable app, saves it for the artist style named by the
 * "caseStyle" extra, and finishes with RESULT_OK; leaving without a pick keeps RESULT_CANCELED. A
 * support loader, InstalledAppsLoader, queries PackageManager on a background thread, keeps
 * packages that have a launch intent, sorts them by name and hands them to the list adapter. The
 * loader caches its last list and delivers it again on restart. It reloads when
 * PackageChangeReceiver reports an install, removal or external-storage change, or when
 * ConfigChangeTracker sees a density, locale, UI mode or screen layout change. onReset drops the
 * cache and unregisters the receiver.
 */
package com.google.android.apps.live_case.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.cards.AppListAdapter;
import com.google.android.apps.live_case.model.AppItem;
import com.google.android.apps.live_case.utility.ArtistPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationChoiceListActivity extends NfcBaseActivity implements
        LoaderManager.LoaderCallbacks<List<AppItem>>,
        AdapterView.OnItemClickListener {

    /**
     * One static instance is shared by every loader; loadApps sorts with it.
     */
    private static final Comparator<AppItem> APP_NAME_COMPARATOR = new CollatingComparator();

    AppListAdapter adapter = null;
    String filterText = null;
    private ArtistRegistry.ArtistId style;
    private ContentLoadingProgressBar progressBar;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The extra must hold the name of an ArtistId constant; a missing (null) or unknown name
        // makes valueOf throw.
        style = ArtistRegistry.ArtistId.valueOf(getIntent().getStringExtra("caseStyle"));

        // Starts empty and is filled when onLoadFinished delivers the loader's list.
        adapter = new AppListAdapter(this, new ArrayList<AppItem>());

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // initLoader with id 0 reconnects to an existing loader after the activity is recreated,
        // so its cached list is delivered again instead of always rebuilding it.
        getSupportLoaderManager().initLoader(0, null, this);

        // This is the default result; onItemClick replaces it with RESULT_OK when an app is
        // chosen.
        setResult(RESULT_CANCELED);

        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progress);
        progressBar.show();

    }

    /**
     * Instantiate menu XML file.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.grid_default, menu);

        final MenuItem searchItem = menu.findItem(R.id.grid_default_search);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    /**
     * Respond to ActionBar actions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Go to "up" activity
                onBackPressed();
                break;
            default:
                // Let superclass handle it
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public Loader<List<AppItem>> onCreateLoader(int id, Bundle args) {
        return new InstalledAppsLoader(ApplicationChoiceListActivity.this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppItem>> loader, List<AppItem> data) {
        adapter.setApps(data);
        progressBar.hide();
    }

    @Override
    public void onLoaderReset(Loader<List<AppItem>> loader) {
        // Clearing the adapter drops references to the reset loader's list; the progress bar shows
        // until the next load finishes.
        adapter.setApps(null);
        progressBar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draw the selector above the row.
        listView.setDrawSelectorOnTop(true);
        Analytics.trackArtistScreenView(this, R.string.analytics_screen_application_choice_list, style);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On tap, finish the activity with success and save the chosen app.
        setResult(RESULT_OK);

        AppItem item = adapter.getItem(position);
        // The choice is stored per artist style, so each style keeps its own app.
        ArtistPreferences.saveAppToLaunch(this, style, item);

        Analytics.trackNfcChoiceSelected(this, R.string.analytics_label_nfc_choice_launch_an_app);

        onBackPressed();
    }

    /**
     * Reports whether resources changed in a way that would change app labels or icons since the
     * last call. lastConfig starts empty and densityDpi at 0, so on a real device the first call
     * returns true because the density differs from 0.
     */
    public static class ConfigChangeTracker {
        final Configuration lastConfig = new Configuration();
        int densityDpi;

         boolean hasConfigChanged(Resources resources) {
            boolean configChanged = false;
            // updateFrom copies the current values into lastConfig and returns a bitmask of the
            // fields that differed.
            int changes = lastConfig.updateFrom(resources.getConfiguration());
            // A density change counts on its own, since icons are loaded for a specific density.
            if (densityDpi != resources.getDisplayMetrics().densityDpi) {
                configChanged = true;
            }
            else if ((changes & (ActivityInfo.CONFIG_LOCALE |
                    ActivityInfo.CONFIG_UI_MODE |
                    ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                configChanged = true;
            }

            // Record the most current density.
            densityDpi = resources.getDisplayMetrics().densityDpi;
            return configChanged;
        }
    }

    /**
     * Registers itself in its constructor with two filters and asks the loader to reload when any
     * of those broadcasts arrive.
     */
    public static class PackageChangeReceiver extends BroadcastReceiver {
        final InstalledAppsLoader loader;

        public PackageChangeReceiver(InstalledAppsLoader loader) {
            this.loader = loader;
            // Register for events related to application installation.
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            filter.addDataScheme("package");
            // Both registrations are undone by the single unregisterReceiver call in onReset().
            loader.getContext().registerReceiver(this, filter);
            // Register for events related to sdcard installation.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            loader.getContext().registerReceiver(this, sdFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tell the loader that its content has changed.
            loader.onContentChanged();
        }
    }

    public static class InstalledAppsLoader extends AsyncTaskLoader<List<AppItem>> {
        /**
         * Cache of the last list set through setApps; null means nothing is loaded yet or the
         * loader was reset.
         */
        List<AppItem> apps;
        PackageChangeReceiver receiver;

        final PackageManager packageManager;
        final ConfigChangeTracker configTracker = new ConfigChangeTracker();

        public InstalledAppsLoader(Context context) {
            super(context);
            // getContext() returns the application context the Loader stores, so this static
            // loader does not keep the activity alive.
            packageManager = getContext().getPackageManager();
        }

        public List<AppItem> loadApps() {
            // The flags also return packages that were uninstalled but kept their data, and
            // disabled components; the launch-intent check below filters the list.
            List<ApplicationInfo> rawAppInfos =
                    packageManager.getInstalledApplications(
                            PackageManager.GET_UNINSTALLED_PACKAGES |
                            PackageManager.GET_DISABLED_COMPONENTS);

            // A null result is treated as an empty list, so the loader delivers an empty list
            // instead of failing.
            if (rawAppInfos == null) {
                rawAppInfos = new ArrayList<>();
            }

            final Context context = getContext();

            List<AppItem> appItems = new ArrayList<>(rawAppInfos.size());

            for (int i = 0; i < rawAppInfos.size(); i++) {
                ApplicationInfo rawAppInfo = rawAppInfos.get(i);

                // Don't bother adding any apps which don't have a launchable intent.
                if (packageManager.getLaunchIntentForPackage(rawAppInfo.packageName) != null) {
                    AppItem appItem = new AppItem();
                    appItem.setName(rawAppInfo.loadLabel(context.getPackageManager()).toString());
                    // The package name is kept in the description field.
                    appItem.setDescription(rawAppInfo.packageName);
                    appItem.setIcon(rawAppInfo.loadIcon(context.getPackageManager()));

                    appItems.add(appItem);
                }

            }
            Collections.sort(appItems, APP_NAME_COMPARATOR);
            return appItems;
        }

        public void releaseCanceledApps(List<AppItem> list) {
            // Calls the base onCanceled first so its handling still runs, then releases the
            // discarded list.
            super.onCanceled(list);
            releaseApps(list);
        }

        @Override
        public List<AppItem> loadInBackground() {
            return loadApps();
        }

        @Override
        public void onCanceled(List<AppItem> data) {
            releaseCanceledApps(data);
        }

        @Override
        public void deliverResult(List<AppItem> data) {
            // Every result passes through setApps, so caching and release of the previous list
            // happen in one place.
            setApps(data);
        }

        public void setApps(List<AppItem> newApps) {
            // After a reset a late result is released and neither cached nor delivered.
            if (isReset() && newApps != null ) {
                // The loader has been reset; release the new list and keep none.
                releaseApps(newApps);
                return;
            }
            // The old list is released only after the new one is stored and passed on. When
            // onStartLoading() calls this with the current list, that same list is both delivered
            // and passed to releaseApps.
            List<AppItem> oldApps = apps;
            apps = newApps;
            // When stopped the list is only cached; onStartLoading delivers it later.
            if (isStarted()) {
                super.deliverResult(newApps);
            }
            if (oldApps != null) {
                releaseApps(oldApps);
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            // Delivering the cached list at once lets the screen fill before any reload finishes.
            if (apps != null) {
                setApps(apps);
            }

            // Only one receiver exists at a time; onReset() unregisters it and clears the field so
            // the next start creates a new one.
            if (receiver == null) {
                receiver = new PackageChangeReceiver(this);
            }

            boolean configChange = configTracker.hasConfigChanged(getContext().getResources());
            // Reloads when takeContentChanged() is true, when nothing is cached yet, or when
            // density, locale, UI mode or screen layout changed.
            if(takeContentChanged() || apps == null || configChange) {
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // cancelLoad tries to stop the running background load; a result that still finishes
            // goes to onCanceled.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Stops any running load before the cache is released, so no new result is delivered
            // into a reset loader.
            onStopLoading();
            if (apps != null) {
                releaseApps(apps);
                apps = null;
            }

            if (receiver != null) {
                // A single unregisterReceiver call removes both filters registered in the
                // receiver's constructor.
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        }

        /**
         * Hook for releasing an app list that is no longer used.
         */
        void releaseApps(List<AppItem> data) {}
    }
}
