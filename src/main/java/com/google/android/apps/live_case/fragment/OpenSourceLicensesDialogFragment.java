/*
 * Builds a cancelable alert dialog whose body is the inflated licences layout and whose title is
 * the open source licences navigation string.
 */
package com.google.android.apps.live_case.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.apps.live_case.R;

/**
 * A dialog showing the open source licences.
 */
public class OpenSourceLicensesDialogFragment extends DialogFragment {

    /**
     * No arguments are stored, so the platform can recreate the fragment through its no-argument
     * constructor with nothing lost.
     */
    public static OpenSourceLicensesDialogFragment newInstance() {
        return new OpenSourceLicensesDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because AlertDialog attaches the view itself; getActivity must be
        // non-null here, so the fragment must already be attached.
        View dialogView = View.inflate(getActivity(), R.layout.dialog_open_source_licences, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.nav_title_opensource_licenses)
                .setView(dialogView)
                .setCancelable(true)
                .create();
    }
}
