/*
 * Backs the NFC configuration list with a fixed AppAction array, choosing each row's layout from
 * its action type's ordinal and highlighting one row as selected. Item rows get an
 * ItemClickListener built from this adapter, the action and its position, and setSelectedPosition
 * moves the activated highlight. Header rows only bind the artist id.
 */
package com.google.android.apps.live_case.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.cards.item.HeaderImageViewHolder;
import com.google.android.apps.live_case.cards.item.ItemViewHolder;
import com.google.android.apps.live_case.model.AppAction;

/**
 * This adapter displays the app actions that can be chosen for the NFC configuration.
 * Entries of FLAT_TYPE are shown as a header card.
 */

public class CaseAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AppAction[] actions;
    private ArtistRegistry.ArtistId artistId;
    /**
     * Index of the highlighted row; it starts at 0 and is compared with each bound position.
     */
    int selectedPosition;

    public interface OnAppClickListener {
        void onAppClicked(AppAction action, int position, int lastSelectedPosition);
    }
    /**
     * Package-private so other classes in this package can reach it; null until setListener.
     */
    OnAppClickListener listener;

    public CaseAppAdapter(ArtistRegistry.ArtistId artistId, AppAction[] actions) {
        this.artistId = artistId;
        this.actions = actions;
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the old row, only when its index is above zero, so it loses the activated state,
     * then stores and redraws the new one so it gains it. For example, moving from 2 to 4
     * refreshes rows 2 and 4.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition > 0) {
            notifyItemChanged(selectedPosition);
        }
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        // Every type other than FLAT_TYPE gets an item row, which matches the casts in
        // onBindViewHolder.
        if (viewType == AppAction.ActionType.FLAT_TYPE.ordinal()) { //Header row of the app list
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nfc_flat_message, parent, false);
            vh = new HeaderImageViewHolder(view);
        } else { //Item in the app list
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nfc_configuration_option, parent, false);
            vh = new ItemViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppAction action = actions[position];

        if (action.getType() == AppAction.ActionType.STANDARD_TYPE || action.getType() == AppAction.ActionType.APP_ACTION_TYPE) {
            ItemViewHolder appHolder = (ItemViewHolder) holder;
            appHolder.bind(action);
            // The click listener and the activated state are set on every bind. Both branches are
            // needed because a recycled row may still be activated from an earlier position.
            holder.itemView.setOnClickListener(new ItemClickListener(this, action, position));
            if (position == selectedPosition) { //Marks the currently selected action as activated
                holder.itemView.setActivated(true);
            } else {
                holder.itemView.setActivated(false);
            }
        } else if (action.getType() == AppAction.ActionType.FLAT_TYPE) { //Header card
            HeaderImageViewHolder headerViewHolder = (HeaderImageViewHolder) holder;
            headerViewHolder.bind(artistId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //The view type is the ordinal of the action's type
        return actions[position].getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return actions.length;
    }


}
