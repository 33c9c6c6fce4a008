package com.google.android.apps.live_case.cards.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.apps.live_case.model.MediaData;

class UrlClickListener implements View.OnClickListener {

    final ArticleViewHolder owner;
    final MediaData link;
    final Context context;

    UrlClickListener(ArticleViewHolder owner, MediaData link, Context context) {
        this.owner = owner;
        this.link = link;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        final Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        final String urlString;
        if (link.getUrl().startsWith("http")) {
            urlString = link.getUrl();
        }
        else {
            urlString = "http://" + link.getUrl();
        }
        urlIntent.setData(Uri.parse(urlString));
        context.startActivity(urlIntent);
    }
}
