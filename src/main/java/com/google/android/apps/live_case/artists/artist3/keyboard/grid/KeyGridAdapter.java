/*
 * Feeds a RecyclerView grid with image keys. setKeys swaps in the list, and binding passes each
 * key, its label and this adapter as listener to a KeyImageHolder. A tap on a holder comes back
 * through onKeyClicked and is forwarded to the KeySelectionListener given at construction.
 * getItemViewType always returns 0, so only the square image key layout is inflated and bound.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.artist3.keyboard.grid.holder.KeyImageHolder;
import com.google.android.apps.live_case.artists.artist3.model.Artist3KeyboardImageKey;

import java.util.List;

public class KeyGridAdapter extends RecyclerView.Adapter implements KeyImageHolder.KeyImageListener {

    /**
     * Set only through setKeys, and getItemCount reads its size, so a list must be set before the
     * grid asks for items.
     */
    private List<Artist3KeyboardImageKey> keys;
    /**
     * Scratch fields overwritten on every bind; they hold the id and label of the key bound most
     * recently.
     */
    private String currentKeyId;
    private boolean showLabel;
    private String currentLabel;
    private final Context context;
    private KeySelectionListener listener;

    // Creates the holder for a view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Binds the key at the given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((KeyImageHolder) holder, position);
    }

    /**
     * Stores the given list reference as is; callers must then call notifyDataSetChanged for the
     * grid to redraw, as refreshPage and clearKeys do.
     */
    public void setKeys(List<Artist3KeyboardImageKey> k) {
        keys = k;
    }

    public interface KeySelectionListener {
        void onKeySelected(Artist3KeyboardImageKey key);
    }

    public KeyImageHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.square_image_key, parent, false);
                return new KeyImageHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_keyboard, parent, false);
                return new KeyImageHolder(v);
        }
    }

    public void bindHolder(KeyImageHolder holder, int position) {
        // Only view type 0 is filled in; a holder of any other type would be left unbound.
        switch (getItemViewType(position)) {
            case 0:
                currentKeyId = keys.get(position).getKeyId();

                currentLabel = getLabel(context, currentKeyId);
                holder.bind(keys.get(position), showLabel, currentLabel);
                // The listener is set again on every bind, so a recycled holder always reports to
                // this adapter.
                holder.setListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the name "string/" plus the key id, looks it up with getIdentifier in the app's
     * package and loads that text; for key id abc the lookup name is string/abc. If nothing
     * matches, getIdentifier returns 0 and getString throws Resources.NotFoundException.
     */
    public String getLabel(Context c, String s) {
        s = "string/" + s;
        return c.getString(c.getResources().getIdentifier(s, "id", c.getPackageName()));
    }


    public KeyGridAdapter(Context c, KeySelectionListener l) {
        context = c;
        listener = l;
        // Labels start out enabled, and nothing in this class turns them off.
        showLabel = true;
    }

    // View type of the item; all keys share one type
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // Number of keys
    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onKeyClicked(Artist3KeyboardImageKey key) {
        // With no listener set, the tap is dropped silently.
        if (listener != null) {
            listener.onKeySelected(key);
        }
    }


}
