/*
 * Shows one NotificationSwitchView preview per case style, followed by a button handled by
 * StylePreviewClickListener. newInstance turns the style list into strings in the arguments
 * bundle, and onCreate turns them back into ArtistId values. This lets the list survive the
 * platform recreating the fragment. The view is built from the styles field, so onCreate must run
 * before onCreateView.
 */
package com.google.android.apps.live_case.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.view.NotificationSwitchView;

import java.util.ArrayList;
import java.util.List;

public class StylePreviewFragment extends Fragment {

    /**
     * Filled in onCreate in argument order and never null after it; it is empty when arguments or
     * the list are absent.
     */
    private List<ArtistId> styles;

    public StylePreviewFragment() { }

    /**
     * Each style is stored by its toString text, which onCreate reads back with ArtistId.valueOf.
     * The two only match while toString returns the constant's name; otherwise valueOf throws
     * IllegalArgumentException.
     */
    public static StylePreviewFragment newInstance(List<ArtistId> styles) {
        StylePreviewFragment fragment = new StylePreviewFragment();

        Bundle bundle = new Bundle();
        List<String> styleStrings = new ArrayList<>();
        for (ArtistId style : styles) styleStrings.add(style.toString());
        // The cast holds because styleStrings is built as an ArrayList just above.
        bundle.putStringArrayList("case styles", (ArrayList<String>) styleStrings);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styles = new ArrayList<>();
        if (getArguments() != null) {
            // A duplicate name yields a duplicate entry, and so a second switch view for the same
            // style.
            List<String> styleStrings = getArguments().getStringArrayList("case styles");
            if (styleStrings != null) {
                for (String styleString : styleStrings) {
                    styles.add(ArtistId.valueOf(styleString));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preferences, container, false);
        LinearLayout linearLayout = rootView.findViewById(R.id.linearlayout);
        // Switch views are added in list order, so an empty list leaves the layout with only the
        // button.
        for (ArtistId style : styles) {
            NotificationSwitchView notificationSwitchView = new NotificationSwitchView(rootView.getContext());
            notificationSwitchView.setCaseStyle(style);
            linearLayout.addView(notificationSwitchView);
        }
        Button button = rootView.findViewById(R.id.button);
        // The listener gets this fragment, so it can act on the fragment when the button is
        // pressed.
        button.setOnClickListener(new StylePreviewClickListener(this));

        return rootView;
    }
}
