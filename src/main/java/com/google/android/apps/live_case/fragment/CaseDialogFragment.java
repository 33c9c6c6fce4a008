/*
 * Shows an alert dialog whose title and message are text resources taken from the ArtistRegistry
 * entry for one case style. newInstance stores the style's ordinal in the fragment arguments, and
 * onCreateDialog maps it back to an ArtistId before the lookups, so the choice survives fragment
 * re-creation.
 */
package com.google.android.apps.live_case.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;

/*
 * Dialog showing the audio transcript of a case.
 */
public class CaseDialogFragment extends DialogFragment {

    public static CaseDialogFragment newInstance(ArtistId caseStyle) {
        CaseDialogFragment fragment = new CaseDialogFragment();
        Bundle args = new Bundle();
        args.putInt("case style", caseStyle.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android auto-instantiates fragments.
     */
    public CaseDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int arg = getArguments().getInt("case style");
        // values()[arg] reverses ordinal(), so reordering the ArtistId constants would make a
        // restored dialog pick a different case.
        ArtistId caseStyle = ArtistId.values()[arg];

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // ArtistRegistry.artists is indexed by ordinal here, so its entries must follow ArtistId
        // order.
        builder.setTitle(
                ArtistRegistry.artists.get(
                        caseStyle.ordinal()).getTextResource(getActivity(), "home_audio_header"))
                .setMessage(ArtistRegistry.artists.get(
                        caseStyle.ordinal()).getTextResource(getActivity(), "audio_transcript"));
        // A null listener makes the OK button just dismiss the dialog.
        builder.setPositiveButton(R.string.ok, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
