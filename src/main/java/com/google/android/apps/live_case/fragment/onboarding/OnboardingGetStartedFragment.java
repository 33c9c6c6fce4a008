/*
 * Onboarding welcome page. It loads an artist-specific image with Glide and fills two text lines
 * and a single yes button from the artist's strings. ARTIST3 also gets a third line. The style
 * arrives as its name in the arguments and is restored in onCreate before the view is built.
 */
package com.google.android.apps.live_case.fragment.onboarding;

import static com.google.android.apps.live_case.artists.ArtistRegistry.artists;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;

public class OnboardingGetStartedFragment extends Fragment {

    /**
     * Restored in onCreate from the arguments; onCreateView dereferences it, so newInstance is the
     * way to create this fragment.
     */
    private ArtistId caseStyle;

    public static OnboardingGetStartedFragment newInstance(ArtistId caseStyle) {
        OnboardingGetStartedFragment fragment = new OnboardingGetStartedFragment();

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
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_get_started, container, false);
        ImageView image = rootView.findViewById(R.id.image);
        // The content description is fixed text, the same for every artist, unlike the image
        // itself.
        image.setContentDescription(
                getString(R.string.content_description_onboarding_welcome));
        TextView line1View = rootView.findViewById(R.id.line1);
        TextView line2View = rootView.findViewById(R.id.line2);
        Button yesButton = rootView.findViewById(R.id.yes_button);

        FragmentActivity context = getActivity();
        // getArrayResourceId turns the key into a resource id for the artist, and Glide loads it
        // asynchronously into the image view.
        Glide.with(context)
                .load(artists.get(caseStyle.ordinal()).getArrayResourceId(context, "onboarding_get_started_image"))
                .into(image);
        line1View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_getstarted_line1"));
        line2View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_getstarted_line2"));
        // Only ARTIST3 shows line3; for other styles its visibility stays as the layout declares
        // it.
        if (caseStyle == ArtistId.ARTIST3) {
            TextView line3View = rootView.findViewById(R.id.line3);
            line3View.setVisibility(View.VISIBLE);
            line3View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_getstarted_line3"));
            // setPadding takes pixels, so 200 px of bottom space is added only when the user's
            // font scale is above 1. For example, 1.15 adds the padding and 1.0 leaves it out.
            if (getResources().getConfiguration().fontScale > 1) line3View.setPadding(0, 0, 0, 200);
        }
        yesButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_getstarted_yes"));

        return rootView;
    }
}
