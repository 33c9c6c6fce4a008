/*
 * Reports tab switches in the keyboard pager to analytics. Selecting page 0 logs the recent-tab
 * label, and any other page logs the artist-tab label. Scroll callbacks are ignored.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.view;

import android.support.v4.view.ViewPager;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final Artist3KeyboardView keyboardView;

    TabPageChangeListener(Artist3KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    // Page scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Do nothing.
    }

    // Page selected
    @Override
    public void onPageSelected(int position) {
        // Position 0 is the recent page, because GROUP_A is the first category in the pager
        // adapter.
        if (position == 0) {
            // "Recents" page selected
            Analytics.trackKeyboardTabSelect(keyboardView.contextRef.get(), keyboardView.contextRef.get().getString(R.string.analytics_label_recent_tab_selected));
        } else {
            // Artist page selected
            Analytics.trackKeyboardTabSelect(keyboardView.contextRef.get(), keyboardView.contextRef.get().getString(R.string.analytics_label_jeremy_scott_tab_selected));
        }
    }

    // Scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {
        //Do nothing.
    }
}
