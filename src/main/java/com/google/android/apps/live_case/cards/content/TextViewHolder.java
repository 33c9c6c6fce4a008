/*
 * Shows the item's text in a plain text row, or hides the view with GONE when the text is null or
 * empty so the row collapses.
 */
package com.google.android.apps.live_case.cards.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.TextItem;

public class TextViewHolder extends RecyclerView.ViewHolder {

    private final TextView text;


    public TextViewHolder(View view) {
        super(view);
        text = ((TextView) view.findViewById(R.id.text));
    }

    public void bind(TextItem item) {
        if (item.getText() != null && !item.getText().isEmpty()) {
            text.setText(item.getText());
            text.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility, so a recycled holder does not stay hidden after it
            // showed an empty item.
            text.setVisibility(View.GONE);
        }
    }
}
