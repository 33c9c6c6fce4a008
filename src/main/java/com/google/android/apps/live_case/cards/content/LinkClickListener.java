/*
 * Opens a media link's URL with an ACTION_VIEW intent, so the system picks the app that handles
 * it.
 */
package com.google.android.apps.live_case.cards.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.apps.live_case.model.MediaData;

class LinkClickListener implements View.OnClickListener {

    final MediaViewHolder holder;
    final MediaData link;
    final Context context;

    LinkClickListener(MediaViewHolder holder, MediaData link, Context context) {
        this.holder = holder;
        this.link = link;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link.getUrl()));
        // If no installed app handles the parsed URI, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        context.startActivity(i);
    }
}
