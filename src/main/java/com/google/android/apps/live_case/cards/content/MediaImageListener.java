package com.google.android.apps.live_case.cards.content;

import android.view.View;

import com.bumptech.glide.g.b.j;
import com.bumptech.glide.load.resource.a.b;

/**
 * Reveals the header, description and share button once the lead image has loaded.
 */
class MediaImageListener implements com.bumptech.glide.g.f<String, b> {

    final MediaViewHolder holder;

    MediaImageListener(MediaViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean a(
            Exception e,
            String model,
            j<b> target,
            boolean isFirstResource
    ) {
        return false;
    }

    @Override
    public boolean a(
            b resource,
            String model,
            j<b> target,
            boolean isFromMemoryCache,
            boolean isFirstResource) {
        holder.artistImageDescription.setVisibility(View.VISIBLE);
        holder.artistImageHeader.setVisibility(View.VISIBLE);
        holder.shareButton.setVisibility(View.VISIBLE);
        return false;
    }
}
