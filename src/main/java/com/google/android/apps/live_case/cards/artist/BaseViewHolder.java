/*
 * Common supertype for the artist card holders; it adds nothing to RecyclerView.ViewHolder.
 */
package com.google.android.apps.live_case.cards.artist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    BaseViewHolder(View view) {
        super(view);
    }

}
