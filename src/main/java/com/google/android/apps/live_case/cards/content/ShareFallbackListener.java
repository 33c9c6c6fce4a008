/*
 * Share handler for campaigns without media: it passes the title and message, joined by a newline,
 * with the first image URL to ShareImageTask.
 */
package com.google.android.apps.live_case.cards.content;

import android.content.Context;
import android.view.View;

import com.google.android.apps.live_case.model.Campaign;
import com.google.android.apps.live_case.utility.ShareImageTask;

class ShareFallbackListener implements View.OnClickListener {

    final MediaViewHolder holder;
    final Context context;
    final Campaign article;

    ShareFallbackListener(MediaViewHolder holder, Context context, Campaign article) {
        this.holder = holder;
        this.context = context;
        this.article = article;
    }

    @Override
    public void onClick(View v) {

        ShareImageTask shareImageTask;
        final StringBuilder shareImageText = new StringBuilder()
                .append(article.getTitle())
                .append("\n")
                .append(article.getMessage());
        shareImageTask = new ShareImageTask(context, shareImageText.toString());
        // The first image URL is read at click time, so the campaign must have at least one image;
        // an empty list throws IndexOutOfBoundsException.
        shareImageTask.execute(article.getImages().get(0).getUrl());
    }
}
