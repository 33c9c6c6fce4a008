/*
 * A bare RecyclerView holder that only wraps the given item view and adds no fields.
 */
package com.google.android.apps.live_case.cards.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardHolder extends RecyclerView.ViewHolder {

    public CardHolder(View itemView) {
        super(itemView);
    }
}
