/*
 * Glide request listener for a media card's main image: when the image is ready it makes the
 * holder's description, header and share button visible. Both callbacks return false, so Glide
 * still handles the error or puts the resource on the target itself.
 */
package com.google.android.apps.live_case.cards.content;

import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class MediaImageListener implements RequestListener<String, GlideDrawable> {

    final MediaViewHolder holder;

    MediaImageListener(MediaViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onException(
            Exception e,
            String model,
            Target<GlideDrawable> target,
            boolean isFirstResource
    ) {
        return false;
    }

    @Override
    public boolean onResourceReady(
            GlideDrawable resource,
            String model,
            Target<GlideDrawable> target,
            boolean isFromMemoryCache,
            boolean isFirstResource) {
        // This runs after bind has returned, so these VISIBLE calls override any GONE that bind
        // set for an empty title or message.
        holder.artistImageDescription.setVisibility(View.VISIBLE);
        holder.artistImageHeader.setVisibility(View.VISIBLE);
        holder.shareButton.setVisibility(View.VISIBLE);
        return false;
    }
}
