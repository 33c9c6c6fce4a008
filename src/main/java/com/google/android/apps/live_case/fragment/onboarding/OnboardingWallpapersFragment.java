/*
 * Onboarding page about wallpapers. It shows an extra top line and different title weights for
 * ARTIST3, and takes the text, buttons and image description from the artist's strings. It then
 * runs a colour transition from the artist's first wallpaper. The style arrives by name in the
 * arguments and is restored in onCreate.
 */
package com.google.android.apps.live_case.fragment.onboarding;

import static com.google.android.apps.live_case.artists.ArtistRegistry.artists;
import static com.google.android.apps.live_case.assets.ArtistAssets.getWallpaper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.assets.WallpaperAsset;
import com.google.android.apps.live_case.view.TransitionImageView;

public class OnboardingWallpapersFragment extends Fragment {

    /**
     * Set only in onCreate from the arguments; onCreateView relies on it being non-null, so create
     * the fragment through newInstance.
     */
    private ArtistId caseStyle;

    /**
     * The string form is read back with ArtistId.valueOf, so it must equal the constant name or
     * onCreate throws.
     */
    public static OnboardingWallpapersFragment newInstance(ArtistId caseStyle) {
        OnboardingWallpapersFragment fragment = new OnboardingWallpapersFragment();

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
        View rootView = inflater.inflate(R.layout.fragment_onboarding_wallpapers, container, false);
        TransitionImageView image = rootView.findViewById(R.id.image);
        TextView line0View = rootView.findViewById(R.id.line0);
        TextView line1View = rootView.findViewById(R.id.line1);
        TextView line2View = rootView.findViewById(R.id.line2);
        // Only ARTIST3 shows line0, fills it with its own text and makes line two the bold one.
        // Other styles hide line0 with GONE, so it takes no space, and bold line one.
        if (caseStyle == ArtistId.ARTIST3) {
            line0View.setVisibility(View.VISIBLE);
            line0View.setTypeface(line0View.getTypeface(), Typeface.NORMAL);
            line1View.setTypeface(line1View.getTypeface(), Typeface.NORMAL);
            line2View.setTypeface(line2View.getTypeface(), Typeface.BOLD);
            line0View.setText(
                    artists.get(caseStyle.ordinal()).getTextResource(getActivity(), "onboarding_wallpaper_line0"));
        } else {
            line0View.setVisibility(View.GONE);
            line1View.setTypeface(line1View.getTypeface(), Typeface.BOLD);
            line2View.setTypeface(line2View.getTypeface(), Typeface.NORMAL);
        }
        Button noButton = rootView.findViewById(R.id.no_button);
        Button yesButton = rootView.findViewById(R.id.yes_button);

        FragmentActivity context = getActivity();
        // The content description depends on the artist, unlike the other onboarding pages, which
        // use a fixed string.
        image.setContentDescription(
                artists.get(caseStyle.ordinal()).getTextResource(context, "content_description_onboarding_wallpaper"));
        // Texts are looked up for the artist at the style's ordinal, so the artists list must
        // follow the ArtistId order.
        line1View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_wallpaper_line1"));
        line2View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_wallpaper_line2"));
        noButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_wallpaper_skip"));
        yesButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_wallpaper_preview"));

        // getWallpaper can return null, as the check shows. The image then keeps its layout
        // default and no transition starts; otherwise startTransition runs after setImagesRes over
        // the wallpaper's colours.
        WallpaperAsset wallpaper = getWallpaper(caseStyle.ordinal(), 0);
        if (wallpaper != null) {
            image.setImagesRes(wallpaper.getColors(artists.get(caseStyle.ordinal()), context));
            image.startTransition();
        }
        return rootView;
    }
}
