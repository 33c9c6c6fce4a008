/*
 * Connects a SearchView to ApplicationChoiceListActivity. Each typed or submitted query is stored
 * in the activity's filterText and then passed to the activity adapter's filter, so the stored
 * query and the shown list stay in step.
 */
package com.google.android.apps.live_case.activity;

import android.text.TextUtils;
import android.widget.SearchView;

/**
 * Keeps the search query in the activity's filterText and filters the app list by it.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ApplicationChoiceListActivity activity;

    SearchQueryListener(ApplicationChoiceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting takes the same path as typing, so pressing search adds no step of its own.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query is kept as null, which shows the whole list again.
        activity.filterText = TextUtils.isEmpty(newText) ? null : newText;
        activity.adapter.getFilter().filter(activity.filterText);
        return true;
    }
}
