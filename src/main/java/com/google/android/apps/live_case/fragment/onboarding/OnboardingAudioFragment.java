/*
 * First onboarding page, about audio. It fills its two text lines and no/yes buttons with
 * artist-specific strings, then runs a colour transition from the artist's first wallpaper. The
 * style travels as its name in the arguments and is restored in onCreate. Both the text lookups
 * and the wallpaper lookup index by the style's ordinal.
 */
package com.google.android.apps.live_case.fragment.onboarding;

import static com.google.android.apps.live_case.artists.ArtistRegistry.artists;
import static com.google.android.apps.live_case.assets.ArtistAssets.getWallpaper;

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
import com.google.android.apps.live_case.view.TransitionImageView;

/**
 * Onboarding page about audio.
 */
public class OnboardingAudioFragment extends Fragment {

    /**
     * Restored from the arguments in onCreate; onCreateView calls caseStyle.ordinal(), so the
     * fragment has to be built through newInstance.
     */
    private ArtistId caseStyle;

    /**
     * The style is stored by its string form and read back with valueOf, so that text must be the
     * constant name.
     */
    public static OnboardingAudioFragment newInstance(ArtistId caseStyle) {
        OnboardingAudioFragment fragment = new OnboardingAudioFragment();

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
        View rootView = inflater.inflate(R.layout.fragment_onboarding_audio, container, false);
        TransitionImageView image = rootView.findViewById(R.id.image);
        TextView line1View = rootView.findViewById(R.id.line1);
        TextView line2View = rootView.findViewById(R.id.line2);
        Button noButton = rootView.findViewById(R.id.no_button);
        Button yesButton = rootView.findViewById(R.id.yes_button);

        FragmentActivity context = getActivity();
        // artists is indexed by ordinal, so its order must match the ArtistId declaration order;
        // for example, the third constant reads artists.get(2).
        line1View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_audio_line1"));
        line2View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_audio_line2"));
        noButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_audio_no"));
        yesButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_audio_yes"));

        // Accent colours of the artist's wallpaper at index 0 feed the image. startTransition is
        // called after setImagesRes, so it runs over those colours.
        image.setImagesRes(getWallpaper(caseStyle.ordinal(), 0).getAccentColors(artists.get(caseStyle.ordinal()), context));
        image.startTransition();
        return rootView;
    }
}
