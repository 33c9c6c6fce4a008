/*
 * Holder for an app action row that shows the action's name, an optional summary and its icon.
 */
package com.google.android.apps.live_case.cards.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.AppAction;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final TextView subtext;
    private final ImageView iconImage;

    public ItemViewHolder(View view) {
        super(view);
        titleText = ((TextView) view.findViewById(R.id.title));
        subtext = ((TextView) view.findViewById(R.id.subtext));
        iconImage = ((ImageView) view.findViewById(R.id.icon));
    }

    public void bind(AppAction item) {
        titleText.setText(item.getName());

        // Only null hides the summary; an empty string still shows the subtext view, unlike the
        // null-or-empty checks in the other holders.
        if (item.getSummary() != null) {
            subtext.setText(item.getSummary());
            subtext.setVisibility(View.VISIBLE);
        } else {
            subtext.setVisibility(View.GONE);
        }

        // getIconRes() is passed as a drawable resource id, so it must hold a valid resource id.
        iconImage.setImageResource(item.getIconRes());
    }
}
