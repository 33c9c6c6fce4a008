/*
 * Builds and sends share content for a media campaign. Each media entry either starts
 * ShareImageTask with the first image URL and a text block, or opens a text share chooser. For an
 * embedded entry the text ends with a src URL taken from the first media item's HTML. After the
 * loop it logs an analytics click for the share button.
 */
package com.google.android.apps.live_case.cards.content;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.model.Campaign;
import com.google.android.apps.live_case.model.MediaData;
import com.google.android.apps.live_case.utility.ShareImageTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ShareClickListener implements View.OnClickListener {

    final MediaViewHolder holder;
    final Campaign article;
    final Context context;

    ShareClickListener(MediaViewHolder holder, Campaign article, Context context) {
        this.holder = holder;
        this.article = article;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Each entry is handled in turn, so a campaign with two media entries starts two shares,
        // one per entry.
        for (MediaData mediaData : article.getMedia()) {
            if (mediaData.isLink()) {
                // A link entry with images goes through ShareImageTask, which gets the text and
                // the first image URL; without images it uses a plain-text chooser.
                if (article.getImages() != null && article.getImages().size() > 0) {
                    ShareImageTask shareImageTask;

                    // The text is the title, a blank line, the message, a blank line, then the
                    // link title and URL separated by a space; StringBuilder appends a null title
                    // or message as the text null.
                    final StringBuilder shareImageText = new StringBuilder()
                            .append(article.getTitle())
                            .append("\n\n")
                            .append(article.getMessage())
                            .append("\n\n")
                            .append(mediaData.getTitle())
                            .append(" ")
                            .append(mediaData.getUrl());
                    shareImageTask = new ShareImageTask(context, shareImageText.toString());
                    shareImageTask.execute(article.getImages().get(0).getUrl());
                } else {
                    shareIntent.setType("text/plain");
                    // Plain text uses single newlines between title, message and URL.
                    final StringBuilder plainShareText = new StringBuilder()
                            .append(article.getTitle())
                            .append("\n")
                            .append(article.getMessage())
                            .append("\n")
                            .append(mediaData.getUrl());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, plainShareText.toString());
                    context.startActivity(Intent.createChooser(shareIntent, "Share Media"));
                }
            } else {  //Embedded media: share the last src URL of the first media item as text.

                String url = "";
                // The non-greedy pattern stops at the first closing quote, and the loop keeps the
                // last match, so with two src attributes the second URL is shared.
                Pattern p = Pattern.compile("src=\"(.*?)\"");
                Matcher m = p.matcher(article.getMedia().get(0).getContent());
                while (m.find()) {
                    url = m.group(1);
                }

                shareIntent.setType("text/plain");
                final StringBuilder plainShareText = new StringBuilder()
                        .append(article.getTitle())
                        .append("\n")
                        .append(article.getMessage())
                        .append("\n")
                        .append(url);

                shareIntent.putExtra(Intent.EXTRA_TEXT, plainShareText.toString());
                context.startActivity(Intent.createChooser(shareIntent, "Share Media"));
            }
        }

        // Analytics is logged once per click after the loop, whichever branches ran, even when
        // there are no media entries.
        Analytics.trackKeyboardButtonClick(v.getContext(), R.string.analytics_label_share_button);
    }
}
