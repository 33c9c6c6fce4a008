/*
 * Onboarding page about NFC. It loads an artist-specific image with Glide, sets the weights of the
 * two text lines by style, and fills the text and not-now/yes buttons from the artist's strings.
 * The style is passed by name in the arguments and restored in onCreate.
 */
package com.google.android.apps.live_case.fragment.onboarding;

import static com.google.android.apps.live_case.artists.ArtistRegistry.artists;

import android.graphics.Typeface;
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

public class OnboardingNfcFragment extends Fragment {

    /**
     * Filled in onCreate; onCreateView calls ordinal() on it, so the fragment must be created
     * through newInstance.
     */
    private ArtistId caseStyle;

    /**
     * The name is read back with ArtistId.valueOf, so it must be the exact constant name.
     */
    public static OnboardingNfcFragment newInstance(ArtistId caseStyle) {
        OnboardingNfcFragment fragment = new OnboardingNfcFragment();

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
        View rootView = inflater.inflate(R.layout.fragment_onboarding_nfc, container, false);
        ImageView image = rootView.findViewById(R.id.image);
        TextView line1View = rootView.findViewById(R.id.line1);
        TextView line2View = rootView.findViewById(R.id.line2);
        // ARTIST3 puts the weight on line two; every other style makes line one bold and line two
        // normal.
        if (caseStyle == ArtistId.ARTIST3) {
            line1View.setTypeface(line1View.getTypeface(), Typeface.NORMAL);
            line2View.setTypeface(line2View.getTypeface(), Typeface.BOLD);
        } else {
            line1View.setTypeface(line1View.getTypeface(), Typeface.BOLD);
            line2View.setTypeface(line2View.getTypeface(), Typeface.NORMAL);
        }

        Button noButton = rootView.findViewById(R.id.no_button);
        Button yesButton = rootView.findViewById(R.id.yes_button);

        FragmentActivity context = getActivity();
        // The image resource id comes from the artist's array resource under the nfc image key.
        // Glide loads it asynchronously, so the view can appear before the image does.
        Glide.with(context)
                .load(artists.get(caseStyle.ordinal()).getArrayResourceId(context, "onboarding_nfc_image"))
                .into(image);
        // Text lines and buttons all go through getTextResource, which keeps any styling in the
        // string resource.
        line1View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_nfc_line1"));
        // The same ordinal index selects the artist for each lookup, so artists must be ordered
        // like ArtistId.
        line2View.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_nfc_line2"));
        noButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_nfc_notnow"));
        yesButton.setText(artists.get(caseStyle.ordinal()).getTextResource(context, "onboarding_nfc_yes"));

        return rootView;
    }
}
