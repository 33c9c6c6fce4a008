/*
 * Click handler for one app-list row: it reports the tapped action, its position and the previous
 * selection to the adapter's listener, then moves the adapter's selection to the tapped row.
 */
package com.google.android.apps.live_case.cards;

import android.view.View;

import com.google.android.apps.live_case.model.AppAction;

class ItemClickListener implements View.OnClickListener {

    final CaseAppAdapter owner;
    final AppAction item;
    final int position;

    ItemClickListener(CaseAppAdapter owner, AppAction item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onAppClicked(item, position, owner.selectedPosition);
            // The old row is redrawn before the index changes and the new row after it, so both
            // rows rebind with the updated selection.
            owner.notifyItemChanged(owner.selectedPosition);
            owner.selectedPosition = position;
            owner.notifyItemChanged(owner.selectedPosition);
        }
    }
}
