/*
 * Onboarding page about keyboards. It logs an analytics screen view for the artist each time the
 * page resumes. When the view is built it sets title weights by style and shows a toast if the
 * live wallpaper is already active. It then fills the text and buttons from the artist's strings
 * and runs a colour transition from the artist's first keyboard asset. The style is passed by name
 * in the arguments and restored in onCreate.
 */
package com.google.android.apps.live_case.fragment.onboarding;

import static com.google.android.apps.live_case.artists.ArtistRegistry.artists;
import static com.google.android.apps.live_case.assets.ArtistAssets.getKeyboard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.assets.KeyboardAsset;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.view.TransitionImageView;

public class OnboardingKeyboardsFragment extends Fragment {

    /**
     * Set in onCreate from the arguments and used by both onResume and onCreateView; it stays null
     * if the fragment was not built through newInstance.
     */
    private ArtistId caseStyle;

    /**
     * Stores the style by its string form; onCreate rebuilds it with ArtistId.valueOf, which
     * throws on an unknown name.
     */
    public static OnboardingKeyboardsFragment newInstance(ArtistId caseStyle) {
        OnboardingKeyboardsFragment fragment = new OnboardingKeyboardsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("case style", caseStyle.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            caseStyle = ArtistId.valueOf(getArguments().getString("case style"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs every time the page comes back into view, so one visit can log several
        // screen views.
        Analytics.trackArtistScreenView(getContext(), R.string.analytics_screen_onboarding_keyboard, caseStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_keyboards, container, false);
        TransitionImageView image = rootView.findViewById(R.id.image);
        image.setContentDescription(
                getString(R.string.content_description_onboarding_keyboard));
        TextView line1View = rootView.findViewById(R.id.line1);
        TextView line2View = rootView.findViewById(R.id.line2);
        // ARTIST3 reverses the usual emphasis, with the second line bold and the first normal; all
        // other styles use a bold first line.
        if (caseStyle == ArtistId.ARTIST3) {
            line1View.setTypeface(line1View.getTypeface(), Typeface.NORMAL);
            line2View.setTypeface(line2View.getTypeface(), Typeface.BOLD);
        } else {
            line1View.setTypeface(line1View.getTypeface(), Typeface.BOLD);
            line2View.setTypeface(line2View.getTypeface(), Typeface.NORMAL);
        }
        // Checked each time the view is created, so returning to this page shows the toast again
        // while the wallpaper stays active.
        if (WallpaperUtils.isSkrillexWallpaperActive(getActivity())) {
            // Show a toast notification to give the visual cue.
            Toast.makeText(getActivity(),
                    getString(R.string.wallpaper_is_set),
                    Toast.LENGTH_SHORT).show();
        }
        Button noButton = rootView.findViewById(R.id.no_button);
        Button yesButton = rootView.findViewById(R.id.yes_button);

        FragmentActivity context = getActivity();
        // Strings are looked up by key for the artist at the style's ordinal, so the artists list
        // order must follow ArtistId order.
        line1View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_keyboard_line1"));
        line2View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_keyboard_line2"));
        noButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_keyboard_skip"));
        yesButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_keyboard_preview"));

        // getKeyboard can return null, for example for an artist with no keyboard at index 0. The
        // image then keeps its layout default and no transition starts.
        KeyboardAsset keyboard = getKeyboard(caseStyle.ordinal(), 0);
        if (keyboard != null) {
            image.setImagesRes(keyboard.getColors(artists.get(caseStyle.ordinal()), context));
            image.startTransition();
        }
        return rootView;
    }
}
