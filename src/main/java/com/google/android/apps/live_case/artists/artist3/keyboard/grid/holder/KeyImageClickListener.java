/*
 * Handles a click on a key image by reporting the holder's currently bound key to the holder's
 * weakly held listener.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.grid.holder;

import android.view.View;

class KeyImageClickListener implements View.OnClickListener {
    final KeyImageHolder holder;

    KeyImageClickListener(KeyImageHolder keyImageHolder) {
        holder = keyImageHolder;
    }

    public void onClick(View view)
    {
        if(holder.listenerRef != null)
        {
            holder.listenerRef.get().onKeyClicked(holder.key);
        }
    }
}
